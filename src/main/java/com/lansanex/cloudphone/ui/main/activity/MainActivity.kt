/*
 * Runs the main screen: a bottom navigation bar switches among three tab fragments kept in one
 * container, which are shown or hidden rather than replaced, and the selected tab survives
 * recreation. At startup the presenter fetches an app key. On success, the key initializes the
 * order SDK, and when isUserReady allows it, user info is requested. That info is stored in
 * App.userInfo, announced over EventBus and used to log into the SDK. A failed key fetch opens a
 * blocking retry-or-exit dialog, and back presses need a double tap to leave.
 */
package com.lansanex.cloudphone.ui.main.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentTransaction
import com.blankj.utilcode.util.AppUtils
import com.cyjh.ddysdk.order.DdyOrderHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnCancelListener
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.app.App
import com.lansanex.cloudphone.base.BaseMvpActivity
import com.lansanex.cloudphone.bean.UserInfo
import com.lansanex.cloudphone.event.DDYInitializeEvent
import com.lansanex.cloudphone.event.LoginEvent
import com.lansanex.cloudphone.extension.showToast
import com.lansanex.cloudphone.ui.home.fragment.HomeFragment
import com.lansanex.cloudphone.ui.main.contract.MainContract
import com.lansanex.cloudphone.ui.main.presenter.MainPresenter
import com.lansanex.cloudphone.ui.message.fragment.MessageFragment
import com.lansanex.cloudphone.ui.mine.fragment.MineFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页
 */
class MainActivity : BaseMvpActivity<MainContract.View, MainContract.Presenter>(), MainContract.View {

    /**
     * Bundle key under which mIndex is written in onSaveInstanceState and read in onCreate.
     */
    private val BOTTOM_INDEX = "bottom_index"
    /**
     * These tab ids are compared with the index in showFragment. Any other value hides every tab
     * and shows none.
     */
    private val FRAGMENT_HOME = 0x01
    private val FRAGMENT_MESSAGE = 0x02
    private val FRAGMENT_MINE = 0x03

    /**
     * Currently visible tab. It starts at home, may be replaced from saved state, and every
     * showFragment call updates it.
     */
    private var mIndex = FRAGMENT_HOME
    //页面
    private var mHomeFragment: HomeFragment? = null
    /**
     * Each tab field stays null until its tab is first shown or found again by tag in initView.
     */
    private var mMessageFragment: MessageFragment? = null
    private var mMineFragment: MineFragment? = null

    override fun createPresenter(): MainContract.Presenter {
        return MainPresenter()
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun onCreate(savedInstanceState: Bundle?) {
        // This restores the tab chosen before recreation, before super.onCreate shows it through
        // initView. The value was written by onSaveInstanceState.
        savedInstanceState?.apply {
            mIndex = getInt(BOTTOM_INDEX)
        }
        super.onCreate(savedInstanceState)

        //非任务栈根且由桌面图标启动时直接关闭
        if (!isTaskRoot) {
            if (intent != null) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == intent.action) {
                    // Finishing here keeps a launcher start from stacking another main screen on a
                    // task that already has activities below it.
                    finish()
                    return
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored alongside the framework's own state so onCreate can read it back before
        // super.onCreate.
        outState.putInt(BOTTOM_INDEX, mIndex)
    }

    override fun initData() {
    }

    override fun start() {
        // Starts the startup chain that continues in the app-key view callbacks below.
        mPresenter?.getAppKey()
    }

    override fun initView() {
        super.initView()

        // The toolbar stays hidden, although showFragment still sets its title on every switch.
        findViewById<Toolbar>(R.id.toolbar).visibility = View.GONE
        actionBar?.hide()

        findViewById<BottomNavigationView>(R.id.bottom_navigation).setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        // After recreation the fragment manager has restored the tabs: they are reused, not added again.
        mHomeFragment = supportFragmentManager.findFragmentByTag("home") as HomeFragment?
        mMessageFragment = supportFragmentManager.findFragmentByTag("message") as MessageFragment?
        mMineFragment = supportFragmentManager.findFragmentByTag("mine") as MineFragment?
        showFragment(mIndex)
    }

    /**
     * Hides all existing tabs and then either adds the chosen fragment with its tag or shows it,
     * all in one transaction, so at most one tab is visible and each is created once. Example:
     * home, then message, then home again. The first step adds home, the second hides home and
     * adds message, and the third hides both and shows home.
     */
    private fun showFragment(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideFragments(transaction)
        mIndex = index
        if (index == FRAGMENT_HOME) {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.app_name)
            if (mHomeFragment == null) {
                mHomeFragment = HomeFragment.getInstance()
                transaction.add(R.id.container, mHomeFragment!!, "home")
            } else {
                transaction.show(mHomeFragment!!)
            }
        } else if (index == FRAGMENT_MESSAGE) {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.nav_message)
            if (mMessageFragment == null) {
                mMessageFragment = MessageFragment.getInstance()
                transaction.add(R.id.container, mMessageFragment!!, "message")
            } else {
                transaction.show(mMessageFragment!!)
            }
        } else if (index == FRAGMENT_MINE) {
            findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.nav_mine)
            if (mMineFragment == null) {
                mMineFragment = MineFragment.getInstance()
                transaction.add(R.id.container, mMineFragment!!, "mine")
            } else {
                transaction.show(mMineFragment!!)
            }
        }
        transaction.commit()
    }


    /**
     * Only fragments already created are hidden; null tabs are skipped.
     */
    private fun hideFragments(transaction: FragmentTransaction) {
        mHomeFragment?.let {
            transaction.hide(it)
        }
        mMessageFragment?.let {
            transaction.hide(it)
        }
        mMineFragment?.let {
            transaction.hide(it)
        }
    }

    /**
     * Returning true marks the item selected. An unknown item id returns false and leaves the
     * current tab in place.
     */
    private val onNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.action_home -> {
                showFragment(FRAGMENT_HOME)
                return@OnNavigationItemSelectedListener true
            }
            R.id.action_message -> {
                showFragment(FRAGMENT_MESSAGE)
                return@OnNavigationItemSelectedListener true
            }
            R.id.action_mine -> {
                showFragment(FRAGMENT_MINE)
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    /**
     * Removes every existing tab fragment before the activity is rebuilt, so no old instance is
     * found by tag afterwards. Allowing state loss and catching exceptions keep a failed removal
     * from blocking super.recreate.
     */
    override fun recreate() {
        try {
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            mHomeFragment?.let {
                fragmentTransaction.remove(it)
            }
            mMessageFragment?.let {
                fragmentTransaction.remove(it)
            }
            mMineFragment?.let {
                fragmentTransaction.remove(it)
            }
            fragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.recreate()
    }


    /**
     * Time of the last back press that showed the exit tip; 0 means none has happened yet.
     */
    private var mExitTime: Long = 0
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second press within 2000 ms finishes the activity. Presses at t and t+1500 exit.
            // Presses at t and t+2500 show the tip again and restart the window.
            if (System.currentTimeMillis() - mExitTime <= 2000) {
                finish()
            } else {
                mExitTime = System.currentTimeMillis()
                showToast(this,getString(R.string.exit_tip))
            }

            // Back is always consumed here, so the default back handling never runs.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the tab references once the activity is destroyed.
        mHomeFragment = null
        mMessageFragment = null
        mMineFragment = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun login(event: LoginEvent) {
        event.isLogin()
    }

    override fun showAppKeySuccess(data: String) {
        // The SDK gets the key before any user info is requested.
        initDdy(data)
       // User info is fetched only when isUserReady returns true; otherwise the chain stops here.
       if (isUserReady()){
           mPresenter?.getUserInfo()
       }

    }

    override fun showAppKeyFailure(msg: String) {
        refetchBaseInfo()
    }

    override fun showUserInfo(data: UserInfo) {
        App.userInfo = data
        // If userInfo or openid is null, toString yields the text "null", and that text is what
        // both the event and loginSDK receive.
        EventBus.getDefault().post(DDYInitializeEvent(App.userInfo?.openid.toString()))
        mPresenter?.loginSDK(App.userInfo?.openid.toString())
    }

    override fun loginSDKSuccess(ucid: String) {
        // Stored on the shared user info; nothing is stored when App.userInfo is null.
        App.userInfo?.ucid = ucid
    }

    override fun loginSDKFailure(msg: String) {
        showToast(this,msg)
    }

    private fun refetchBaseInfo() {
        // Back and outside touches cannot dismiss this dialog, so the user must choose. Confirm
        // calls getAppKey again, and a further failure opens the dialog once more. Cancel exits
        // the app.
        XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .isDestroyOnDismiss(true)
                .autoDismiss(true)
                .asConfirm(resources.getString(R.string.app_warm_tip), resources.getString(R.string.app_init_failure),
                        OnConfirmListener { mPresenter?.getAppKey() },
                        OnCancelListener{
                            AppUtils.exitApp()
                        })
                .show()
    }

    private fun initDdy(appkey: String) {
        val packageManager = App.instance.packageManager
        val info = packageManager.getApplicationInfo(App.instance.packageName, PackageManager.GET_META_DATA)
        // The manifest meta-data value under DDY_SDK_TYPE is passed to initKey together with the
        // key; it is null when that entry is absent.
        val typeMeta = info.metaData.getString("DDY_SDK_TYPE")
        DdyOrderHelper.getInstance().initKey(appkey, typeMeta)
    }

}
