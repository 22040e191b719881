/*
 * Shows a remote cloud phone full screen and lets the user drive it. onResume builds a
 * DdyDeviceMediaHelper, starts it with the order's user info, registers toolbox handlers, sets the
 * stream rate, starts playback and then fetches the order details. onPause tears the session down
 * again, so each resume builds a fresh one. The shake, scan and screenshot commands need
 * orderInfo, which is null until getOrderInfo succeeds. Shake and scan run as an asynchronous
 * chain (check environment, maybe install, maybe reboot, then act), and the identifier field tells
 * the last step which command to run.
 */
package com.lansanex.cloudphone.ui.home.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.cyjh.ddy.media.bean.DdyUserInfo
import com.cyjh.ddy.media.media.ActionCode
import com.cyjh.ddy.media.media.listener.IHwySDKListener
import com.cyjh.ddy.media.media.listener.IHwySdkFuncProcess
import com.cyjh.ddysdk.device.base.constants.DdyDeviceErrorConstants
import com.cyjh.ddysdk.device.camera.DdyDeviceCameraHelper
import com.cyjh.ddysdk.device.command.DdyDeviceCommandContract
import com.cyjh.ddysdk.device.command.DdyDeviceCommandHelper
import com.cyjh.ddysdk.device.media.DdyDeviceMediaContract
import com.cyjh.ddysdk.device.media.DdyDeviceMediaHelper
import com.cyjh.ddysdk.order.DdyOrderContract
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.cyjh.ddysdk.order.base.bean.DdyOrderInfo
import com.cyjh.ddysdk.order.base.bean.NoticeSyncInfo
import com.cyjh.ddysdk.order.base.constants.DdyOrderErrorConstants
import com.jakewharton.rxbinding4.view.clicks
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.home.contract.DeviceMediaContract
import com.lansanex.cloudphone.ui.home.presenter.DeviceMediaPresenter
import com.lansanex.cloudphone.ui.home.widget.ExitDialog
import com.lansanex.cloudphone.utils.Preference
import com.lansanex.cloudphone.utils.StatusBarUtil

import java.util.concurrent.TimeUnit

/**
 *DESCRIPTION：远程投屏页面
 */
class DeviceMediaActivity : BaseMvpActivity<DeviceMediaContract.View, DeviceMediaContract.Presenter>(), DeviceMediaContract.View {

    /**
     * Read from the intent extras and parsed with toLong() wherever the SDK needs it, so a null
     * value makes the !! calls throw and non-numeric text throws NumberFormatException.
     */
    private var orderId: String? = null
    private var deviceName: String? = null
    /**
     * Pending toolbox command: 1 means shake, 2 means scan, 0 means none. It is set before
     * checkEnvironment starts and read at the end of the chain, then reset to 0 by mediaShake or
     * mediaScan.
     */
    private var identifier: Int = 0
    /**
     * Set and cleared by the openCamera and closeCamera requests from the remote side; while true,
     * upPing passes each ping value to the camera helper.
     */
    private var isCamera: Boolean = false
    /**
     * Filled only by a successful getOrderInfo; the command helpers receive it as is, so calls
     * made before that get null.
     */
    private var orderInfo:DdyOrderInfo? = null
    /**
     * True shows only the default container; false shows the info and control containers.
     */
    private var isDefault = true
    /**
     * Replaced by a new instance on every onResume and uninitialised in onPause.
     */
    private var hwyManager: DdyDeviceMediaHelper? = null
    /**
     * Starts at "1000", the same value as the "480P" and "自动" entries; switchStreamRate overwrites
     * it and it is applied again on each resume.
     */
    private var pullStreamRate = "1000"
    /**
     * These three arrays are parallel by index. Position 1, for example, labels the rate "720P" at
     * the top and sets the pull rate to "1500"; position 4 ("自动") uses "1000" with the label
     * "480P".
     */
    private val pullSteamRates = arrayOf("2000", "1500", "1000", "600", "1000")
    private val selectDisplayRates = arrayOf("1080P（超清）", "720P（高清）", "480P（普通）", "360P（流畅）", "自动")
    private val topDisplayRates = arrayOf("1080P", "720P", "480P", "360P", "480P")

    /**
     * Backed by a stored preference under "media_first_exit_dialog" and true until the user picks
     * the no-next option in ExitDialog; finishPage reads it to decide whether to ask first.
     */
    private var isNeedExitDialog by Preference("media_first_exit_dialog", true)

    /**
     * Both choices close the page; only confirmNoNextListener also clears the flag, so later exits
     * skip the dialog.
     */
    private val exitDialogListener = object : ExitDialog.ExitDialogListener{
        override fun confirmNoNextListener() {
            isNeedExitDialog = false
            finish()

        }

        override fun confirmListener() {
            finish()
        }
    }

    //初始化presenter
    override fun createPresenter(): DeviceMediaContract.Presenter {
        return DeviceMediaPresenter()
    }

    //初始化布局
    override fun getLayoutId(): Int {
        return R.layout.activity_device_media
    }

    /**
     * KEY_CLOUD_PHONE_STATE is missing when the page is opened through start(), so the first
     * launch always uses the default layout; only forceRefreshLayout puts it in.
     */
    override fun initData() {
        orderId = intent.getStringExtra(KEY_ORDERID)
        deviceName = intent.getStringExtra(KEY_DEVICE_NAME)
        isDefault = intent.getBooleanExtra(KEY_CLOUD_PHONE_STATE,true)
    }

    //隐藏电池条
    override fun onCreate(savedInstanceState: Bundle?) {
        // Below Jelly Bean the window flag hides the status bar, because the system UI visibility
        // flags used below start at that level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // Whenever the system clears the fullscreen flag, for example after the user swipes the
        // bars out, the bars are hidden again.
        window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
            if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0) {
                hideSystemUI()
            }
        }
        // Called after the window setup so the flags and listener are in place before the base
        // class creates the layout.
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()

        StatusBarUtil.clearPreviousSetting(this)

        deviceName?.let {
            findViewById<TextView>(R.id.tv_device_media_device_name).text = it
        }

        // Applies the mode passed in the intent before any click handlers are wired.
        switchPhone(isDefault)

        // Each click stream uses throttleFirst(2 s), so a double tap cannot restart the page
        // twice. Switching mode also restarts the activity through forceRefreshLayout, which
        // rebuilds the media session.
        findViewById<View>(R.id.btn_media_device_default_professional).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    switchPhone(false)
                    forceRefreshLayout(false)
                }

        findViewById<View>(R.id.btn_media_device_default_exit).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //关闭逻辑
                    finishPage()
                }

        findViewById<View>(R.id.tv_media_device_default).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    switchPhone(true)
                    forceRefreshLayout(true)
                }

        findViewById<View>(R.id.tv_media_device_quit).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //关闭逻辑
                    finishPage()
                }

        // The identifier must be set before checkEnvironment, because the result of the
        // asynchronous chain uses it to choose between scan and shake.
        findViewById<View>(R.id.tv_media_device_scan).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //扫一扫功能
                    identifier = 2
                    checkEnvironment()
                }

        findViewById<View>(R.id.tv_media_device_shake).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //摇一摇功能
                    identifier = 1
                    checkEnvironment()
                }

        // Uses whatever orderInfo holds at that moment, which may still be null.
        findViewById<View>(R.id.tv_media_device_snapshot).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //截图功能
                    screencap()
                }

        findViewById<View>(R.id.tv_device_media_device_rate).clicks()
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    //码率切换
                    switchStreamRate()
                }


    }

    override fun start() {
    }


    /*加载飞影媒体sdk*/
    override fun onResume() {
        super.onResume()
        // This assignment is overwritten straight away by the next one, which adds the
        // hide-navigation flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
            actionBar?.hide()
        }
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
        //初始化飞影的java层流媒体 View
        initDdyMedia()
    }

    /**
     * Regaining focus, for example after a dialog or the permission prompt closes, re-applies
     * immersive mode.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    /**
     * Sticky immersive mode lets bars swiped in by the user hide again by themselves; the LAYOUT
     * flags keep the stream container from being resized as the bars come and go.
     */
    private fun hideSystemUI() {
        val view = window.decorView
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    }

    /*关闭飞影媒体流sdk*/
    override fun onPause() {
        // Pairs with initDdyMedia in onResume, so the stream and any running real camera stop
        // whenever the page leaves the foreground.
        super.onPause()
        unInitDdyMedia()
        DdyDeviceCameraHelper.getInstance().stop()
    }

    /**
     * The order matters: create the helper, init it with the video container, register the
     * handlers, set the rate and reconnect, then play. If there is no order id, it shows a toast
     * and returns before any init or playback, and the helper stays created but unused.
     */
    private fun initDdyMedia() {
        hwyManager = DdyDeviceMediaHelper(this)
        hwyManager!!.switchVoice(true)

        val ddyUserInfo = getUserInfo(orderId) ?: let {
            ToastUtils.showShort(R.string.device_media_init_failure)
            return
        }

        initHwyManager(ddyUserInfo)
        initBusinessProcess()
        hwyManager!!.setPullStreamRate(pullStreamRate, "")
        hwyManager!!.setReConnect(true)
        // Only failure is handled, with a log and a toast; a successful connection needs no action
        // here.
        hwyManager!!.playMedia(orderId!!.toLong(), App.userInfo?.ucid, "", object : DdyDeviceMediaContract.Callback{
            override fun success(obj: Any) {
            }

            override fun failuer(errcode: DdyDeviceErrorConstants, msg: String) {
                LogUtils.e("playMedia", "$errcode,$msg")
                ToastUtils.showShort("连接云手机失败，请稍后再试")
            }

        })

        // Runs on every resume, so the loading dialog appears and the order details are fetched
        // again each time.
        getOrderInfo()
    }

    private fun unInitDdyMedia() {
        hwyManager?.uninit()
    }

    /**
     * A null or empty id gives a toast and null, which makes initDdyMedia stop. Otherwise the id
     * is parsed with toLong(), so text such as "abc" throws.
     */
    private fun getUserInfo(orderId: String?): DdyUserInfo? {
        return if (orderId.isNullOrEmpty()) {
            showToast(this, resources.getString(R.string.device_media_null_orderid))
            null
        } else {
            val ddyUserInfo = DdyUserInfo()
            ddyUserInfo.OrderId = orderId.toLong()
            ddyUserInfo.UCID = App.userInfo?.ucid
            ddyUserInfo
        }
    }

    /*根据自己的业务需求自定义*/
    private fun getDeviceToken(): String? {
        // Every SDK call in this class gets this empty token.
        return ""
    }

    private fun initHwyManager(ddyUserInfo: DdyUserInfo) {
        // The SDK reports status through this listener, and the stream is drawn into
        // ll_media_device_video_container. A false result only shows a toast.
        val isInit = hwyManager!!.init(ddyUserInfo, getDeviceToken(), "", object : IHwySDKListener {
            override fun actionCodeCallback(code: Int, value: String) {
                LogUtils.eTag(TAG, "actionCodeCallback() code:$code value:$value")
                // Any code that ActionCode marks as an error exit closes the page, which also ends
                // the session through onPause.
                if (ActionCode.isErrExitAction(code)) {
                    ToastUtils.showShort("云手机加载失败，请稍后再试")
                    finish()
                }
            }

            override fun upFps(fps: String) {
                LogUtils.eTag(TAG, "upFps() fps:$fps")
            }

            override fun upPing(pingRtt: String) {
                LogUtils.eTag(TAG, "upPing() pingRtt:$pingRtt")
                // Keeps only the whole-number part of the average. For example, an avg of "12.5"
                // gives "12", which is shown and, with the camera on, passed as an Int when it is one.
                val ping = PingShow(pingRtt).avg.substringBefore(".")
                LogUtils.eTag(TAG, "upPing() pingString:$ping")
                // Shows the rounded ping, or "?" when PingShow could not parse the text.
                findViewById<TextView>(R.id.tv_device_media_device_fps).text = getString(R.string.media_device_fps, ping)
                if (isCamera) {
                    // toIntOrNull skips a "?" value, so the camera helper only gets whole numbers.
                    ping.toIntOrNull()?.let { DdyDeviceCameraHelper.getInstance().upMediaPing(it) }
                }
            }

            override fun autoRotateScreen(rotate: Int){
                LogUtils.eTag(TAG, "autoRotateScreen() rotate:$rotate")
            }

            override fun upClipboard(text: String) {
                LogUtils.eTag(TAG, "upClipboard() value:$text")

            }

            override fun upTraffic(up: Long, down: Long) {

            }

            override fun upNoticeSyncInfo(noticeSyncInfo: NoticeSyncInfo) {
                LogUtils.eTag(TAG, "upNoticeSyncInfo()$noticeSyncInfo")

            }

            override fun upFrameTime(frameTime: Long) {
            }
        }, findViewById<ViewGroup>(R.id.ll_media_device_video_container), false)
        if (!isInit) {
            ToastUtils.showShort(R.string.device_media_init_failure)
        }
    }

    //延时机制
    class PingShow(rtt: String) {
        /**
         * Each field stays "?" unless the rtt text splits into exactly four parts.
         */
        var min: String = "?"
        var avg: String = "?"
        var max: String = "?"
        var mdev: String = "?"

        /**
         * The text is split on "/". For example, "3.2/8.9/15.0/2.1" gives avg "8.9", which upPing
         * cuts down to "8". Any other number of parts resets all four fields to "?". The last part
         * keeps anything that follows it, such as " ms".
         */
        init {
            //rtt min/avg/max/mdev = 0.701/0.701/0.701/0.000 ms
            val arr = rtt.split("/".toRegex()).toTypedArray()
            if (arr.size == 4) {
                min = arr[0]
                avg = arr[1]
                max = arr[2]
                mdev = arr[3]
            } else {
                min = "?"
                avg = "?"
                max = "?"
                mdev = "?"
            }
        }
    }

    /**
     * One lazily built dialog is shared by the order fetch and every step of the environment
     * chain; each step changes its title. It cannot be closed by touching outside it, so each path
     * has to dismiss it.
     */
    private val loadingDialog:LoadingPopupView by lazy {
        XPopup.Builder(this).dismissOnTouchOutside(false).asLoading()
    }

    /**
     * A failure here closes the whole page, because the toolbox commands cannot work without
     * orderInfo.
     */
    private fun getOrderInfo(){
        loadingDialog.setTitle("获取设备信息")
        loadingDialog.show()
        DdyOrderHelper.getInstance().requestOrderDetail(orderId!!.toLong(), App.userInfo?.ucid, getDeviceToken(), "",
                object : DdyOrderContract.TCallback<DdyOrderInfo>(){
                    override fun onSuccess(info: DdyOrderInfo) {
                        LogUtils.eTag(TAG, "onSuccess(): " + GsonUtils.toJson(info))
                        orderInfo = info
                        loadingDialog.dismiss()
                    }

                    override fun onFail(error: DdyOrderErrorConstants, msg: String) {
                        LogUtils.eTag(TAG, "onFail(): code=" + error.value() + " msg=" + msg)
                        ToastUtils.showShort("获取云手机信息失败，请稍后再试")
                        loadingDialog.dismiss()
                        finish()
                    }
                })
    }

    /**
     * 开启真实摄像头功能
     */
    private fun openRealCamera() {
        // The frame rate is fixed at 10. The camera gets the order details and the payload of the
        // last openCamera request, so getOrderInfo must have succeeded first.
        DdyDeviceCameraHelper.getInstance().setFrameRate(10)
        DdyDeviceCameraHelper.getInstance().start(orderInfo, mJson, 1000)
    }

    /**
     * The camera starts at once only if all three permissions are granted; otherwise the request
     * goes out with code 100 and the result continues in onRequestPermissionsResult.
     */
    private fun applyPermission() {
        val carmeraPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
        val readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (carmeraPermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
            openRealCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_CODE_ASK_PERMISSIONS_CAMERA)
        }
    }

    /**
     * Holds the text of the most recent openCamera request until openRealCamera uses it.
     */
    private var mJson = ""

    /**
     * For the camera request, only the first result, which is CAMERA, decides whether the camera
     * starts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openRealCamera()
            } else {
                ToastUtils.showShort("权限被拒绝无法拍照")
            }
        }
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS_RECORD_AUDIO) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort("录音已授权，请重试！")
            } else {
                ToastUtils.showShort("权限被拒绝！")
            }
        }
    }

    /**
     * 模拟 菜单按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    fun keyEventMenu(view: View?) {
        // Sends the app-switch key to the remote device. The helper must exist, which onResume
        // ensures, or the !! throws.
        hwyManager!!.doKeyEvent(orderId!!.toLong(), KeyEvent.KEYCODE_APP_SWITCH)
    }

    /**
     * 模拟 Home按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    fun keyEventHome(view: View?) {
        // Sends the Home key to the remote device for this order.
        hwyManager!!.doKeyEvent(orderId!!.toLong(), KeyEvent.KEYCODE_HOME)
    }

    /**
     * 模拟 返回按钮
     */
    @SuppressLint("ClickableViewAccessibility")
    fun keyEventBack(view: View?) {
        // Sends the Back key to the remote device for this order.
        hwyManager!!.doKeyEvent(orderId!!.toLong(), KeyEvent.KEYCODE_BACK)
    }

    /**
     * The two layouts exclude each other: default mode shows only the default container, and the
     * other mode shows the info and control containers.
     */
    private fun switchPhone(isDefault: Boolean){
        if (isDefault){
            findViewById<View>(R.id.ll_media_device_info_container).visibility = View.GONE
            findViewById<View>(R.id.ll_media_device_control_container).visibility = View.GONE

            findViewById<View>(R.id.ll_media_device_default_container).visibility = View.VISIBLE
        }else{
            findViewById<View>(R.id.ll_media_device_info_container).visibility = View.VISIBLE
            findViewById<View>(R.id.ll_media_device_control_container).visibility = View.VISIBLE

            findViewById<View>(R.id.ll_media_device_default_container).visibility = View.GONE
        }
    }

    /**
     * The new mode is stored in the page's own intent, the page is closed and started again with
     * no animations, and initData reads the mode back. This runs onPause and onResume, so the
     * stream is reconnected.
     */
    private fun forceRefreshLayout(isDefault: Boolean){
        intent.putExtra(KEY_CLOUD_PHONE_STATE,isDefault)
        finish()
        overridePendingTransition(0, 0)
        startActivity(intent)
        overridePendingTransition(0, 0)
    }

    /**
     * 业务层自行处理云手机工具箱的请求，如扫描，摇一摇，摄像头 等功能
     */
    private fun initBusinessProcess() {
        // The handlers for toDDYBuy, phone, scan and shake only log what the remote side asks for;
        // only openCamera and closeCamera act.
        hwyManager!!.addProcessRequest("toDDYBuy", IHwySdkFuncProcess { s -> LogUtils.iTag("business", "toDDYBuy:$s") })
        hwyManager!!.addProcessRequest("phone", IHwySdkFuncProcess { s -> LogUtils.iTag("business", "phone:$s") })
        hwyManager!!.addProcessRequest("scan", IHwySdkFuncProcess { s -> LogUtils.iTag("business", "scan:$s") })
        hwyManager!!.addProcessRequest("shake", IHwySdkFuncProcess { s -> LogUtils.iTag("business", "shake:$s") })
        hwyManager!!.addProcessRequest("openCamera", IHwySdkFuncProcess { s ->
            LogUtils.iTag("business", "openCamera:$s")
            // mJson must be set before applyPermission, because openRealCamera reads it. isCamera
            // becomes true even when the permission is then refused.
            mJson = s
            applyPermission()
            isCamera = true
        })
        hwyManager!!.addProcessRequest("closeCamera", IHwySdkFuncProcess { s ->
            LogUtils.iTag("business", "closeCamera:$s")
            // Stops the local camera and turns off the ping forwarding in upPing.
            DdyDeviceCameraHelper.getInstance().stop()
            isCamera = false
        })
    }

    /**
     * Without orderInfo this only fetches it again and returns, so the user has to tap again. The
     * reply decides the next step: "0" fails, "1" installs and then reboots, "2" reboots, and "3"
     * runs the pending command. Any other reply, including null, matches no branch and leaves the
     * dialog showing.
     */
    private fun checkEnvironment(){
        if (orderInfo == null){
            getOrderInfo()
            return
        }
        loadingDialog.setTitle("检查预置环境")
        loadingDialog.show()
        DdyDeviceCommandHelper.getInstance().haveSysEnvironment(orderInfo, object : DdyDeviceCommandContract.Callback<String>(){
            override fun success(msg: String?) {
                LogUtils.eTag("Environment", msg)
                when(msg){
                    "0" -> {
                        ToastUtils.showShort("预置环境获取失败")
                        loadingDialog.dismiss()
                    }
                    "1" -> installEnvironment()
                    "2" -> rebootDevice()
                    "3" -> {
                        // An identifier of 1 shakes, 2 scans, and anything else just closes the
                        // dialog.
                        if (identifier == 1)mediaShake() else if (identifier == 2)mediaScan() else loadingDialog.dismiss()
                    }
                }
            }
            override fun failuer(error: DdyDeviceErrorConstants?, msg: String?) {
                LogUtils.eTag("Environment", msg + error)
                ToastUtils.showShort("预置环境获取失败")
                loadingDialog.dismiss()
            }
        })
    }

    /**
     * The dialog stays open. A successful install always goes on to a reboot, which then runs the
     * pending command.
     */
    private fun installEnvironment(){
        loadingDialog.setTitle("安装预置环境")
        DdyDeviceCommandHelper.getInstance().installSysEnvironment(orderInfo, object : DdyDeviceCommandContract.Callback<Int>(){
            override fun success(msg: Int?) {
                rebootDevice()
            }

            override fun failuer(error: DdyDeviceErrorConstants?, msg: String?) {
                LogUtils.eTag("Environment", msg + error)
                ToastUtils.showShort("预置环境安装失败")
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * Shows the dialog only if it is hidden, because a reboot may come straight from
     * checkEnvironment or after an install. On success it runs the command chosen by identifier.
     */
    private fun rebootDevice(){
        loadingDialog.setTitle("重启中")
        if (!loadingDialog.isShow)loadingDialog.show()
        DdyOrderHelper.getInstance().requestOrderReboot(orderId!!.toLong(), App.userInfo?.ucid, getDeviceToken(), "",
                object : DdyOrderContract.Callback<Any>(){
            override fun onSuccess(info: Any) {
                if (identifier == 1)mediaShake() else if (identifier == 2)mediaScan() else loadingDialog.dismiss()
            }

            override fun onFail(error: DdyOrderErrorConstants, msg: String) {
               ToastUtils.showShort("重启设备失败，请稍后再试")
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * Success and failure both reset identifier and close the dialog, ending the chain either way.
     */
    private fun mediaShake(){
        loadingDialog.setTitle("开始摇一摇")
        DdyDeviceCommandHelper.getInstance().shake(orderInfo, object : DdyDeviceCommandContract.Callback<String>(){
            override fun success(s: String?) {
                ToastUtils.showShort("摇一摇成功")
                identifier = 0
                loadingDialog.dismiss()
            }

            override fun failuer(error: DdyDeviceErrorConstants, msg: String) {
                ToastUtils.showShort("摇一摇失败")
                identifier = 0
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * Same ending as mediaShake, but the result is only logged and no toast is shown.
     */
    private fun mediaScan(){
        loadingDialog.setTitle("开始扫一扫")
        DdyDeviceCommandHelper.getInstance().scan(orderInfo, object : DdyDeviceCommandContract.Callback<String>(){
            override fun success(s: String?) {
                LogUtils.iTag("scan", "success")
                identifier = 0
                loadingDialog.dismiss()
            }

            override fun failuer(error: DdyDeviceErrorConstants, msg: String) {
                LogUtils.iTag("scan", "failuer")
                identifier = 0
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * Asks for a capture as wide as the local screen and 184 dp high. The reply bytes are turned
     * into a bitmap and saved to the gallery, with the order id as the title.
     */
    private fun screencap(){
        DdyDeviceCommandHelper.getInstance().screencap(orderInfo, ScreenUtils.getScreenWidth(), ConvertUtils.dp2px(184f),
                object : DdyDeviceCommandContract.ScreenCap.IView{
            override fun updateScreenCap(orderid: Long, imageBytes: ByteArray) {
                // save2Album asks MediaStore for the MIME type "image/*", which it refuses from Android 10 on.
                MediaStore.Images.Media.insertImage(contentResolver, ImageUtils.bytes2Bitmap(imageBytes), orderId, null)
                // This toast shows without checking whether the insert returned a location.
                ToastUtils.showShort("截图保存成功")
            }

            override fun updateScreenCapFailure(orderid: Long, errcode: DdyDeviceErrorConstants, msg: String) {
                ToastUtils.showShort("截图保存失败")
                LogUtils.e(TAG, "orderid= $orderid errcode= ${errcode.name} msg: $msg")
            }

        })
    }

    /**
     * The page closes at once once the user has chosen not to see the dialog again; otherwise
     * ExitDialog decides.
     */
    private fun finishPage(){
        if (isNeedExitDialog){
            XPopup.Builder(this).asCustom(ExitDialog(this,exitDialogListener)).show()
        }else{
            finish()
        }
    }

    /**
     * The chosen position indexes both parallel arrays. The new rate takes effect on the running
     * helper at once and is kept for the next resume.
     */
    private fun switchStreamRate(){
        XPopup.Builder(this)
                .isDestroyOnDismiss(true)
                .asCenterList("选择清晰度",selectDisplayRates){ position, text ->
                    findViewById<TextView>(R.id.tv_device_media_device_rate).text = topDisplayRates[position]
                    pullStreamRate = pullSteamRates[position]
                    hwyManager!!.setPullStreamRate(pullStreamRate, "")}
                .show()
    }

    companion object {

        /**
         * Intent extra keys shared by start() and initData().
         */
        private val KEY_ORDERID = "key_orderid"
        private val KEY_DEVICE_NAME = "key_devide_name"
        private val KEY_CLOUD_PHONE_STATE = "key_cloud_phone_state"

        /**
         * Only the order id and name are passed, so the page always opens in the default layout;
         * the optional bundle goes to startActivity as launch options.
         */
        fun start(context: Context, orderId: String, deviceName: String, bundle: Bundle? = null) {
            val intent = Intent(context, DeviceMediaActivity::class.java)
            intent.putExtra(KEY_ORDERID, orderId)
            intent.putExtra(KEY_DEVICE_NAME, deviceName)
            context.startActivity(intent, bundle)
        }

        private val TAG = "DeviceMediaActivity"
        /**
         * Request code for the camera and storage request; onRequestPermissionsResult matches on
         * it.
         */
        private val REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 100
        private val REQUEST_CODE_ASK_PERMISSIONS_RECORD_AUDIO = 102
    }
}
