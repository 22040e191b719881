/*
 * Shows the leading card in the home pager, whose single button opens the add-device screen. It
 * loads no data, so its only behaviour is the click handler wired up in initView.
 */
package com.lansanex.cloudphone.ui.home.fragment

import android.view.View
import android.widget.Button

import androidx.cardview.widget.CardView

import com.jakewharton.rxbinding4.view.clicks
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.ui.home.contract.DeviceAddContract
import com.lansanex.cloudphone.ui.home.presenter.DeviceAddPresenter
import com.lansanex.cloudphone.ui.mine.activity.AddDeviceActivity

import java.util.concurrent.TimeUnit

class DeviceAddFragment : BaseCardFragment<DeviceAddContract.View, DeviceAddContract.Presenter>(),
    DeviceAddContract.View {

    companion object {
        fun getInstance(): DeviceAddFragment {
            return DeviceAddFragment()
        }
    }

    override fun createPresenter(): DeviceAddContract.Presenter {
        return DeviceAddPresenter()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_device_add
    }

    override fun lazyLoad() {

    }

    override fun getCardView(): CardView {
        // requireView throws unless the view is live, so call this only between view creation and
        // destruction.
        return requireView().findViewById(R.id.device_add_cardview)
    }

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<Button>(R.id.btn_home_add_device)
            .clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe{
                // The activity may be null if the fragment has detached, and then the click does
                // nothing.
                activity?.let { AddDeviceActivity.start(it) }
            }
    }
}
