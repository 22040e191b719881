/*
 * Shows one web page inside an AgentWeb view, with the title and URL passed through intent extras.
 * start packs the extras and initData unpacks them. initView then builds the toolbar and loads the
 * page, so the extras must be read first. The page's own title replaces the passed one once it
 * arrives. Back steps through web history before closing the activity, and the activity's resume,
 * pause and destroy calls are passed on to AgentWeb.
 */
package com.lansanex.cloudphone.ui.main.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.lansanex.cloudphone.R
import com.lansanex.cloudphone.base.BaseMvpSwipeBackActivity
import com.lansanex.cloudphone.ui.main.contract.WebContract
import com.lansanex.cloudphone.ui.main.presenter.WebPresenter

class WebActivity : BaseMvpSwipeBackActivity<WebContract.View, WebContract.Presenter>(), WebContract.View {

    companion object {
        private const val LOAD_TITLE = "load_title"

        private const val LOAD_URL = "load_url"

        fun start(context: Context?, title: String, url: String, bundle: Bundle? = null) {
            // A null context returns at once and starts nothing. The bundle is passed to
            // startActivity as activity options.
            val intent = Intent(context ?: return, WebActivity::class.java)
            intent.putExtra(LOAD_TITLE, title)
            intent.putExtra(LOAD_URL, url)
            context.startActivity(intent, bundle)
        }

        fun start(context: Context?, url: String) {
            // Uses a fixed loading placeholder as the toolbar title until the page reports its
            // own.
            start(context, "加载中...", url)
        }
    }

    override fun useEventBus(): Boolean {
        return false
    }

    override fun enableNetworkTip(): Boolean {
        return false
    }

    private var loadTitle = ""

    private var loadUrl = ""

    private var mAgentWeb: AgentWeb? = null

    override fun createPresenter(): WebContract.Presenter {
        return WebPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initData() {
        // With no extras both fields stay empty, and initWebView still hands the empty URL to
        // go().
        intent.extras?.let {
            loadTitle = it.getString(LOAD_TITLE, "")
            loadUrl = it.getString(LOAD_URL, "")
        }
    }

    override fun initView() {
        super.initView()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitle.text = loadTitle
        toolbarTitle.visibility = View.VISIBLE
        // Sets selection 2000 ms later. A TextView only runs marquee scrolling while selected, so
        // long titles start scrolling after that delay.
        toolbarTitle.postDelayed(object : Runnable {
            override fun run() {
                findViewById<TextView>(R.id.tv_toolbar_title).isSelected = true
            }
        }, 2000)
        findViewById<ImageButton>(R.id.btn_toolbar_back).setOnClickListener {
            finish()
        }
        initWebView()
    }

    @SuppressLint("ResourceAsColor")
    private fun initWebView() {
        // Puts the web view in ll_web_container with a colorAccent progress indicator (size
        // argument 2), strict security checks, and a prompt before other apps open. go(loadUrl)
        // starts loading before the settings below are applied.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById<LinearLayout>(R.id.ll_web_container), LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator(R.color.colorAccent, 2)
                .setWebViewClient(mWebViewClient)
                .setWebChromeClient(mWebChromeClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .createAgentWeb()
                .ready()
                .go(loadUrl)

        mAgentWeb?.webCreator?.webView?.let {
            it.overScrollMode = View.OVER_SCROLL_NEVER

            // Turns on DOM storage and JavaScript. Wide viewport plus overview mode scale the page
            // to the screen width.
            it.settings.run {
                domStorageEnabled = true
                javaScriptEnabled = true
                //加载的页面中有图片时加载图片
                loadsImagesAutomatically = true
                // 此处关键，设置为true之后webview就自适应了手机屏幕了
                useWideViewPort = true
                loadWithOverviewMode = true
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                // mixedContentMode exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= 21) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
            }
        }
    }

    override fun start() {

    }

    private val mWebChromeClient = object : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // Replaces the title passed through start with the page's own title.
            findViewById<TextView>(R.id.tv_toolbar_title)?.text = title
        }
    }

    private val mWebViewClient = object : WebViewClient() {

    }

    override fun onBackPressed() {
        mAgentWeb?.let {
            // back() returns false when the page has no history to step back through; only then
            // does the activity handle Back itself.
            if (!it.back()) {
                super.onBackPressed()
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // AgentWeb gets the key first, for example Back while the page has history; keys it
        // doesn't consume fall through to the activity.
        if (mAgentWeb?.handleKeyEvent(keyCode, event)!!) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        // Each lifecycle event goes to AgentWeb's web lifecycle before the activity's own
        // handling.
        mAgentWeb?.webLifeCycle?.onResume()
        super.onResume()
    }

    override fun onPause() {
        mAgentWeb?.webLifeCycle?.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mAgentWeb?.webLifeCycle?.onDestroy()
        super.onDestroy()
    }

}
