/*
 * Home screen that shows either a logged-out empty state or a swipeable pager of device cards.
 * Device lists arrive through the presenter's showDeviceList callback, and each delivery rebuilds
 * the pager as one add-device card followed by one overview card per device. Fetches are started
 * from lazyLoad when user info exists, and by main-thread EventBus events for login, SDK
 * initialization and explicit refresh. A logout event switches back to the empty state.
 */
package com.lansanex.cloudphone.ui.home.fragment

import android.view.View
import android.widget.Button

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.gson.Gson
import com.jakewharton.rxbinding4.view.clicks
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpFragment
import com.lansanex.cloudphone.bean.BaseListResponseBody
import com.lansanex.cloudphone.bean.DeviceInfo
import com.lansanex.cloudphone.event.DDYInitializeEvent
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.event.RefreshDeviceListEvent
import com.lansanex.cloudphone.ui.home.contract.HomeContract
import com.lansanex.cloudphone.ui.home.presenter.HomePresenter
import com.lansanex.cloudphone.ui.mine.activity.LoginActivity
import com.lansanex.cloudphone.ventor.card.CardFragmentPagerAdapter
import com.lansanex.cloudphone.ventor.card.ShadowTransformer
import com.yalantis.ucrop.util.ScreenUtils

import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeFragment : BaseMvpFragment<HomeContract.View, HomeContract.Presenter>(),
    HomeContract.View {

    companion object {
        fun getInstance(): HomeFragment {
            return HomeFragment()
        }
    }

    private var mFragmentCardAdapter: CardFragmentPagerAdapter? = null
    private var mFragmentCardShadowTransformer: ShadowTransformer? = null
    /**
     * Replaced wholesale on each delivery of a device list.
     */
    private var datas = mutableListOf<DeviceInfo>()

    override fun createPresenter(): HomeContract.Presenter {
        return HomePresenter()
    }

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_home
    }

    override fun lazyLoad() {
        // With no stored user there is nobody to list devices for, so the screen stays in whatever
        // state initView chose.
        if (App.userInfo != null) {
            mPresenter?.getDeviceList(App.userInfo?.openid.toString())
        }
    }

    override fun initView(view: View) {
        super.initView(view)

        setStatusView(requireView().findViewById(R.id.multiple_status_view))

        // The empty state, shown when logged out or after a logout, holds login and register
        // buttons, and both open the same login screen with the same tag.
        requireView().findViewById<Button>(R.id.btn_home_login)
            .clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe{
                activity?.let { LoginActivity.start(it, "login_device_home_update") }
            }

        requireView().findViewById<Button>(R.id.btn_home_register)
            .clicks()
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe{
                activity?.let { LoginActivity.start(it, "login_device_home_update") }
            }
        // Logged-out users see the empty state with the login buttons, and logged-in users see the
        // pager, which fills once the device list arrives.
        if(!isLogin){
            getStatusView()?.showEmpty()
        }else{
            getStatusView()?.showContent()

            requireView().findViewById<ViewPager>(R.id.home_viewpager).pageMargin = ScreenUtils.dip2px(activity, 20f)
        }
    }

    private fun setPageAdapter(data:List<DeviceInfo>){
        // A fresh adapter is built on every list delivery, so the pages always mirror the latest
        // response.
        mFragmentCardAdapter = CardFragmentPagerAdapter(
            childFragmentManager,
            getFragmentList(data),
            ScreenUtils.dip2px(activity, 2f).toFloat()
        )
        requireView().findViewById<ViewPager>(R.id.home_viewpager).adapter = mFragmentCardAdapter
        // The previous transformer is detached as a page-change listener before a new one replaces
        // it, so repeated refreshes do not stack listeners on the pager.
        mFragmentCardShadowTransformer?.let { requireView().findViewById<ViewPager>(R.id.home_viewpager).removeOnPageChangeListener(it) }
        mFragmentCardShadowTransformer = ShadowTransformer(requireView().findViewById(R.id.home_viewpager), mFragmentCardAdapter)
        requireView().findViewById<ViewPager>(R.id.home_viewpager).pageMargin = ScreenUtils.dip2px(activity, 20f)
        // Keeps up to five pages on each side of the current one alive, so swiping between nearby
        // cards does not recreate their fragments.
        requireView().findViewById<ViewPager>(R.id.home_viewpager).offscreenPageLimit = 5
    }

    /**
     * The add card is always at index 0, so two devices give three pages, with the devices at
     * indices 1 and 2. Each device reaches its card as a JSON string.
     */
    private fun getFragmentList(data:List<DeviceInfo>): List<Fragment> {
        val fragmentList = ArrayList<Fragment>()
        fragmentList.add(DeviceAddFragment.getInstance())
        data.forEach {
            fragmentList.add(DeviceOverviewFragment.getInstance(Gson().toJson(it)))
        }
        return fragmentList
    }

    override fun showDeviceList(data: BaseListResponseBody<DeviceInfo>) {
        datas.clear()
        datas.addAll(data.info)

        // Switches away from the empty state, so a list that arrives after login becomes visible.
        getStatusView()?.showContent()
        setPageAdapter(data.info)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginEvent) {
        // A login triggers a fresh fetch for the stored user, while a logout hides the pager
        // behind the empty state.
        if (event.isLogin){
            if(App.userInfo?.openid.toString().isNotEmpty()){
                mPresenter?.getDeviceList(App.userInfo?.openid.toString())
            }
        }else{
            getStatusView()?.showEmpty()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initialized(event: DDYInitializeEvent) {
        // The fetch is skipped unless the event carries a non-empty openId.
        if(!event.openId.isNullOrEmpty()){
            mPresenter?.getDeviceList(event.openId)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDeviceList(event: RefreshDeviceListEvent) {
        // Unlike the other entry points, this fetches without checking that a user is stored.
        mPresenter?.getDeviceList(App.userInfo?.openid.toString())
    }
}
