/*
 * Shows one cloud device as a card: the device's JSON from the fragment arguments is parsed into
 * device, then name, remaining time and a screenshot are shown and throttled buttons are wired to
 * presenter calls. Order info is requested in lazyLoad, and showOrderInfoSuccess then asks for a
 * screenshot, which arrives in showScreenCapSuccess. Rename and reboot show the shared loading
 * popup, which the presenter callbacks dismiss. A rename keeps the typed text in updateDeviceName
 * until the success callback copies it into device.name.
 */
package com.lansanex.cloudphone.ui.home.fragment

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.google.gson.Gson
import com.jakewharton.rxbinding4.view.clicks
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.bean.DeviceInfo
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.home.activity.DeviceMediaActivity
import com.lansanex.cloudphone.ui.home.contract.DeviceOverviewContact
import com.lansanex.cloudphone.ui.home.presenter.DeviceOverviewPresenter
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity
import java.util.concurrent.TimeUnit

class DeviceOverviewFragment :
  BaseCardFragment<DeviceOverviewContact.View, DeviceOverviewContact.Presenter>(),
  DeviceOverviewContact.View {
  /**
   * Built on first use from the host activity and reused for both reboot and rename, so one
   * dismiss in any callback closes it.
   */
  private val loadingDialog: LoadingPopupView by lazy {
    //显示加载
    XPopup.Builder(activity).asLoading()
  }
  /**
   * Holds the name typed in the rename dialog until updateDeviceNameSuccess confirms it, because
   * that callback carries no text.
   */
  private var updateDeviceName: String? = null

  override fun createPresenter(): DeviceOverviewContact.Presenter = DeviceOverviewPresenter()

  override fun attachLayoutRes(): Int = R.layout.fragment_device_overview

  companion object {
    private const val KEY_DEVICE_INFO: String = "device_info"

    /**
     * The caller passes DeviceInfo already serialized as JSON, and initData parses it back.
     */
    fun getInstance(data: String): Fragment {
      val fragment = DeviceOverviewFragment()
      val bundle = Bundle()
      bundle.putString(KEY_DEVICE_INFO, data)
      fragment.arguments = bundle
      return fragment
    }
  }

  internal var device: DeviceInfo? = null

  /**
   * Starts the load chain; without a logged-in user the ucid is sent as an empty string.
   */
  override fun lazyLoad() {
    device?.let {
      mPresenter?.getOrderInfo(it.orderid.toLong(),App.userInfo?.ucid?:"")
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // Runs before super so that device is already parsed when the base onViewCreated and anything
    // it starts run.
    initData()
    super.onViewCreated(view, savedInstanceState)
  }

  override fun getCardView(): CardView = requireView().findViewById(R.id.device_overview_cardview)

  override fun initView(view: View) {
    super.initView(view)
    changeDeviceName()
    updateRemainTime()
    setupAction()
  }

  private fun initData() {
    arguments?.let {
      // A missing key yields an empty string, which Gson parses to null, leaving device null.
      device = Gson().fromJson(it.getString(KEY_DEVICE_INFO, ""),
        DeviceInfo::class.java)
    }
  }

  private fun setupAction() {

    // The screenshot and the enter button share one flow: the presenter checks the device status
    // first, and the control page opens only when it reports 2.
    requireView().findViewById<ImageView>(R.id.img_device_overview_screen)
      .clicks()
      .throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        (mPresenter as? DeviceOverviewPresenter)?.let { presenter ->
          device?.let { device ->
            presenter.deviceStatus(device.orderid.toLong(),App.userInfo?.ucid?:"") {
              if (it == 2) {
                toControlPage()
              }
            }
          }
        }
      }

    requireView().findViewById<Button>(R.id.btn_device_overview_enter)
      .clicks()
      .throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        (mPresenter as? DeviceOverviewPresenter)?.let { presenter ->
          device?.let { device ->
            presenter.deviceStatus(device.orderid.toLong(),App.userInfo?.ucid?:""){
              if (it == 2) {
                toControlPage()
              }
            }
          }
        }
      }

    // Refreshes the remaining-time text locally before requesting a new screenshot, so the label
    // is current even if the capture fails.
    requireView().findViewById<Button>(R.id.btn_device_overview_refresh).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        if (isDeviceValid()) {
          device?.let { device ->
            updateRemainTime()
            mPresenter?.screenCapWithRefresh(device.orderid.toLong(),App.userInfo?.ucid?:"")
          }
        }else{
          showToast(this,resources.getString(R.string.device_overview_device_expire))
        }
      }

    // Opens the add-device screen with this order id to renew; device may be null, and then null
    // is passed.
    requireView().findViewById<Button>(R.id.btn_device_overview_renew).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        activity?.let { activity ->
          AddDeviceActivity.start(activity,device?.orderid)
        }
      }

    requireView().findViewById<Button>(R.id.btn_device_overview_more).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        moreAction(true)
      }

    requireView().findViewById<Button>(R.id.btn_device_overview_remark).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        updateDeviceNameAlert()
      }

    requireView().findViewById<Button>(R.id.btn_device_overview_restart).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        // An expired device gets only a toast; otherwise the loading popup stays up until a reboot
        // callback or hideLoading dismisses it.
        if (isDeviceValid()) {
          device?.let { device ->
            loadingDialog.show()
            loadingDialog.setTitle(resources.getString(R.string.device_overview_rebooting))

            mPresenter?.rebootDeviceWithRefresh(device.orderid.toLong(),App.userInfo?.ucid?:"")
          }
        }else{
          showToast(this,resources.getString(R.string.device_overview_device_expire))
        }
      }

    requireView().findViewById<Button>(R.id.btn_device_overview_close).clicks().throttleFirst(2, TimeUnit.SECONDS)
      .subscribe {
        moreAction(false)
      }
  }

  /**
   * Rechecks expiry because the status callback can arrive after the end time passes; the title
   * falls back to the order id when the device has no name.
   */
  internal fun toControlPage() {
    if (isDeviceValid()) {
      activity?.let { activity ->
        device?.apply {
          DeviceMediaActivity.start(activity,orderid,name?:orderid)
        }
      }
    }else{
      showToast(this,resources.getString(R.string.device_overview_device_expire))
    }
  }

  /**
   * True swaps the base button row for the extra actions and shows the close button; false
   * restores the base row.
   */
  private fun moreAction(needMore: Boolean) {
    if (needMore) {
      requireView().findViewById<LinearLayout>(R.id.ll_device_overview_more).visibility = View.VISIBLE
      requireView().findViewById<Button>(R.id.btn_device_overview_close).visibility = View.VISIBLE
      requireView().findViewById<LinearLayout>(R.id.ll_device_overview_base).visibility = View.GONE
    } else {
      requireView().findViewById<LinearLayout>(R.id.ll_device_overview_more).visibility = View.GONE
      requireView().findViewById<Button>(R.id.btn_device_overview_close).visibility = View.GONE
      requireView().findViewById<LinearLayout>(R.id.ll_device_overview_base).visibility = View.VISIBLE
    }
  }

  private fun updateDeviceNameAlert() {
    XPopup.Builder(activity)
      .asInputConfirm(
        resources.getString(R.string.device_overview_update_device_name), "",
        resources.getString(R.string.device_overview_update_device_hint)) { text ->
        device?.let { device ->
          loadingDialog.show()

          //change device name
          updateDeviceName = text
          // Sends the order id without converting it to Long, unlike the other presenter calls,
          // and passes openid instead of ucid.
          mPresenter?.updateDeviceName(
            device.orderid,
            text,
            App.userInfo?.openid.toString()
          )
        }
      }
      .show()
  }

  /**
   * Shows the order id, with the name in brackets when present, for example "A12(Office)".
   */
  private fun changeDeviceName() {
    device?.let { device ->
      var deviceName = device.orderid
      if (!device.name.isNullOrEmpty()) {
        deviceName += "(${device.name})"
      }
      requireView().findViewById<TextView>(R.id.tv_device_overview_device_name).text = deviceName
    }
  }

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    // Called by view pagers, possibly before the view exists, which is why updateRemainTime checks
    // for its view first.
    updateRemainTime()
  }

  //限定时间
  private fun updateRemainTime() {
    // Returns early when the view or its label is not there yet, so visibility changes before
    // onCreateView cannot crash.
    if (view?.findViewById<TextView>(R.id.tv_device_overview_remain_time) == null) {
      return
    }

    device?.let { device ->
      if (isDeviceValid()) {
        requireView().findViewById<TextView>(R.id.tv_device_overview_remain_time).text = calculateTimestamp(
           device.endtime*1000, System.currentTimeMillis())
        // endtime is in seconds, so it is scaled to milliseconds for display and comparison.
        LogUtils.eTag("\uD83D\uDE0A",TimeUtils.millis2String(device.endtime*1000)+"  "+device.orderid)

      } else {
        requireView().findViewById<TextView>(R.id.tv_device_overview_remain_time).text = resources.getString(R.string.device_overview_device_expire)
      }
    }
  }

  //手机是否过期 true:没过期 false:过期
  private fun isDeviceValid():Boolean{
    // A null device counts as valid. Otherwise the current time must not pass endtime*1000, so
    // endtime 1000 is valid until 1,000,000 ms.
    return device == null || (TimeUtils.getNowMills() <= (device?.endtime ?: 0)*1000)
  }

  /**
   * Splits the gap into whole days, hours and minutes. A gap of 90,061,000 ms gives 1 day
   * (86,400,000), then 1 hour from 3,661,000, then 1 minute from 61,000, which is "1天1时1分". Zero
   * parts are left out, so a gap under one minute returns an empty string.
   */
  private fun calculateTimestamp(endDate: Long, nowDate: Long): String {
    val nd: Long = (1000 * 24 * 60 * 60).toLong()
    val nh: Long = (1000 * 60 * 60).toLong()
    val nm: Long = (1000 * 60).toLong()
    // 计算差多少天
    val day: Long = (endDate - nowDate) / nd
    // 计算差多少小时
    val hour: Long = (endDate - nowDate) % nd / nh
    // 计算差多少分钟
    val min: Long = (endDate - nowDate) % nd % nh / nm
    // 输出结果
    var result = ""
    if (day != 0L) {
      result += day.toString() + "天"
    }
    if (hour != 0L) {
      result += hour.toString() + "时"
    }
    if (min != 0L) {
      result += min.toString() + "分"
    }
    return result
  }

  override fun updateDeviceNameSuccess() {
    ToastUtils.showShort(resources.getString(R.string.device_overview_update_device_success))

    // Applies the name only after the server accepts it; if the update fails, the old name stays
    // on the card.
    device?.name = updateDeviceName
    changeDeviceName()
  }

  override fun showOrderInfoSuccess() {
    // Order info only gates the first screenshot; the response body is not used here.
    mPresenter?.screenCap()
  }

  override fun showOrderInfoFailure() {

  }

  override fun showScreenCapSuccess(bitmap: Bitmap) {
    requireView().findViewById<ImageView>(R.id.img_device_overview_screen).setImageBitmap(bitmap)
    ToastUtils.showShort(resources.getString(R.string.device_overview_refresh_success))
  }

  override fun showScreenCapFailure() {
    ToastUtils.showShort(resources.getString(R.string.device_overview_refresh_failure))
  }

  override fun showRebootSuccess() {
    loadingDialog.dismiss()
    ToastUtils.showShort(resources.getString(R.string.device_overview_reboot_success))
  }

  override fun showRebootFailure(msg: String) {
    loadingDialog.dismiss()
    // Shows the message only when it is not empty, so a failure can end silently after the popup
    // closes.
    if (msg.isNotEmpty())
    ToastUtils.showShort(msg)
  }

  override fun phoneUnableOperate(msg: String) {
    ToastUtils.showShort(msg)
  }
  override fun hideLoading() {
    super.hideLoading()
    // Also closes the shared popup, so a rename or reboot that ends through the generic loading
    // path does not leave it open.
    loadingDialog.dismiss()

  }
}
