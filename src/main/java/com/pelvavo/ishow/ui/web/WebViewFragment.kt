/*
 * Hosts a DSBridge web page inside a fragment, exposing the presenter to the page's JavaScript and
 * carrying out the WEBContract.WEBView actions it receives, such as closing, sharing, picking
 * music or opening other screens. The order is fixed: newInstance stores the arguments,
 * onCreateView registers for EventBus and attaches the presenter, onViewCreated pads and
 * configures the DWebView and loads the URL, and onDestroyView detaches and unregisters. The web
 * clients record main-frame failures in loadError, and loadUrl and onPageFinished use that flag to
 * switch the LoadingView between hidden and a tap-to-retry state. Analytics page start and end
 * events follow the host activity, the user-visible hint and the bottom tab index, and EventBus
 * events are forwarded to JavaScript handlers on the page.
 */
package com.pelvavo.ishow.ui.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.pelvavo.ishow.R
import com.pelvavo.ishow.baselibrary.Constants
import com.pelvavo.ishow.baselibrary.EnvSwitchHelper
import com.pelvavo.ishow.common.ThreadManager
import com.pelvavo.ishow.repository.analytics.AnalyticsUtil
import com.pelvavo.ishow.repository.download.BgmManager
import com.pelvavo.ishow.repository.manager.UrlHelper
import com.pelvavo.ishow.repository.network.response.MusicBean
import com.pelvavo.ishow.ui.base.BackPressedFragment
import com.pelvavo.ishow.ui.base.BasePresenter
import com.pelvavo.ishow.ui.main.BottomTabEvent
import com.pelvavo.ishow.ui.main.MainActivity
import com.pelvavo.ishow.ui.play.list.PlayListInfo
import com.pelvavo.ishow.ui.share.ShareFragment
import com.pelvavo.ishow.ui.share.ShareInfo
import com.pelvavo.ishow.ui.shot.ShotActivity
import com.pelvavo.ishow.ui.shot.publish.PublishEvent
import com.pelvavo.ishow.ui.widget.LoadingView
import com.pelvavo.ishow.util.DisplayUtils
import com.pelvavo.ishow.util.Router
import com.pelvavo.ishow.util.StringUtil
import com.pelvavo.ishow.util.TimeUtil
import com.pelvavo.ishow.util.ToastHelper

import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import wendu.dsbridge.DWebView

/**
 * The override members below are the WEBContract.WEBView methods; each works on views found
 * through requireView(), so each must run while the fragment's view exists.
 */
class WebViewFragment : BackPressedFragment(), WEBContract.WEBView {
    companion object {
        private var TAG = "WebViewFragment"

        @JvmOverloads
        fun newInstance(url: String, showTopPadding: Boolean, showBottomPadding: Boolean, urlType: String = "", showTopStatusBarPadding: Boolean = true) = WebViewFragment().apply {
            val args = Bundle()
            args.putString("url", url)
            args.putBoolean("showTopPadding", showTopPadding)
            args.putBoolean("showBottomPadding", showBottomPadding)
            args.putBoolean("showTopStatusBarPadding", showTopStatusBarPadding)
            args.putString("urlType", urlType)
            arguments = args
            // The constructed presenter is not stored here, so the lateinit presenter must already
            // be assigned before onCreateView reads it, or that access throws.
            WEBContract.WEBPresenter(this)
        }

    }

    /**
     * Request code for the image picker started by choosePic and matched in onActivityResult.
     */
    private var REQ_PIC = 1
    private var REQ_CAMERA = 2
    /**
     * Last index received from BottomTabEvent; isShown only counts an announce page as shown while
     * this is 0.
     */
    private var bottomTabIndex = 0

    /**
     * Holds the WebView's file chooser callback from onShowFileChooser until onActivityResult
     * answers it.
     */
    private var valueCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Last value seen by setUserVisibleHint, so a repeated identical hint does not fire a second
     * analytics start or end.
     */
    private var visibleToUser = false
    /**
     * Selects which UrlBean URL onUrlGot loads: "announce" picks the announce list URL and "rank"
     * the score rank URL.
     */
    private var urlType: String? = null


    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister call in onDestroyView; the subscribers below call
        // requireView(), so they must not fire once the view is gone.
        EventBus.getDefault().register(this)
        @Suppress("UNCHECKED_CAST")
        (presenter as BasePresenter<WEBContract.WEBView>).onAttach(this)
        return inflater.inflate(R.layout.frag_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments are dereferenced with !!, so the fragment has to be created through
        // newInstance or with an equivalent bundle.
        urlType = arguments!!.getString("urlType")
        initWebview()
        url = arguments!!.getString("url")
        Log.d(TAG, "onViewCreated: url =${url!!}")
        // A null or empty URL is not an error here; loadUrl shows the failure text in the
        // LoadingView instead.
        loadUrl(url)
        presenter.start()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDetach()
        presenter.stop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Inside WebViewActivity the page counts as visible whenever the fragment resumes; in any
        // other host it only counts when isShown is true.
        if (activity is WebViewActivity) {
            onPageStart()
        } else {
            if (isShown) {
                onPageStart()
            }
        }

    }

    override fun onPause() {
        super.onPause()
        if (activity is WebViewActivity) {
            onPageEnd()
        } else {
            if (isShown) {
                onPageEnd()
            }
        }
    }

    private fun onPageStart() {
        Log.d(TAG, "onPageStart: ")
        AnalyticsUtil.onPageStart(pageName)
        requireView().findViewById<DWebView>(R.id.web_view).invalidate()
        UrlHelper.getInstance().getUrlBean()
    }

    private fun onPageEnd() {
        Log.d(TAG, "onPageEnd: ")
        AnalyticsUtil.onPageEnd(pageName)
    }

    private val pageName: String
        get() {
            if (TextUtils.isEmpty(url)) {
                return "unknown"
            }
            val urlBean = UrlHelper.getInstance().getUrlBean()
            if (urlBean != null) {
                val announceListUrl = urlBean.announceListUrl
                if (announceListUrl != null && url!!.startsWith(announceListUrl)) {
                    return AnalyticsUtil.PAGE_ANNOUNCE_CENTER
                }
                val scoreRankUrl = urlBean.scoreRankUrl
                if (scoreRankUrl != null && url!!.startsWith(scoreRankUrl)) {
                    return AnalyticsUtil.PAGE_RANKING_LIST
                }
                val searchIndexUrl = urlBean.searchIndexUrl
                if (searchIndexUrl != null && url!!.startsWith(searchIndexUrl)) {
                    return AnalyticsUtil.PAGE_SEARCH
                }
                val announceDetailUrl = urlBean.announceDetailUrl
                if (announceDetailUrl != null && url!!.startsWith(announceDetailUrl)) {
                    return AnalyticsUtil.PAGE_ANNOUNCE
                }
            }
            return "unknown"
        }

    private val isShown: Boolean
        get() {
            if (url != null) {
                val urlBean = UrlHelper.getInstance().getUrlBean()
                if (urlBean != null) {
                    val announceListUrl = urlBean.announceListUrl
                    if (announceListUrl != null && url!!.startsWith(announceListUrl)) {
                        return bottomTabIndex == 0 && userVisibleHint
                    }
                }
                if (urlBean != null) {
                    val announceDetailUrl = urlBean.announceDetailUrl
                    return announceDetailUrl != null && url!!.startsWith(announceDetailUrl) && bottomTabIndex == 0 && userVisibleHint
                }
            }
            return false
        }

    private fun initWebview() {
        val context = requireContext()
        // Top padding is the status bar height, unless disabled, plus 58dp for the top tab. For
        // example, a 24px status bar with 58dp at 3x density gives 24 + 174 = 198px.
        var statusBarHeight = DisplayUtils.getStatusBarHeightPx(context)
        if (!arguments!!.getBoolean("showTopStatusBarPadding")) {
            statusBarHeight = 0
        }
        val TabHeight = if (arguments!!.getBoolean("showTopPadding")) DisplayUtils.dp2px(context, 58f) else 0
        val tabPadding: Int = statusBarHeight + TabHeight
        val bottomPadding = if (arguments!!.getBoolean("showBottomPadding")) resources.getDimension(R.dimen.bottom_tab_height).toInt() else 0
        requireView().setPadding(0, tabPadding, 0, bottomPadding)
        Log.d(TAG, "initWebview: $tabPadding, $bottomPadding")
        // Remote Chrome debugging of web contents is enabled only when the app is built
        // debuggable.
        DWebView.setWebContentsDebuggingEnabled(0 != (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        requireView().findViewById<DWebView>(R.id.web_view).setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
        requireView().findViewById<DWebView>(R.id.web_view).setBackgroundResource(R.color.background_color)
        // Registers the presenter with null as its namespace, making its methods available to the
        // page's JavaScript through the bridge.
        requireView().findViewById<DWebView>(R.id.web_view).addJavascriptObject(presenter, null)
        requireView().findViewById<DWebView>(R.id.web_view).setWebViewClient(object : WebViewClient() {
            // Both overloads route to handleUri so that older and newer WebView versions follow
            // the same rules.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleUri(view, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return handleUri(view, url)
            }

            // The scheme check uses a lowercased copy, but the intent gets the original string.
            // Listed schemes open an ACTION_VIEW intent and return true; if starting it throws
            // (for example, when no app handles the scheme), false lets the WebView handle the URL
            // itself. Every other URL is re-encoded by StringUtil.formatEncode and loaded in this
            // same view, and true stops the WebView from also loading the unencoded form.
            private fun handleUri(view: WebView, strUrl: String): Boolean {
                val lowerCase = strUrl.lowercase(Locale.getDefault())
                return if (lowerCase.startsWith("ishow://opennewwindow") || lowerCase.startsWith("tbopen://") || lowerCase.startsWith("weixin://") || lowerCase.startsWith("alipays://") || lowerCase.startsWith("mailto:") || lowerCase.startsWith("tel:")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(strUrl))
                        startActivity(intent)
                        true
                    } catch (x: Exception) {
                        false
                    }
                } else {
                    val formatEncode = StringUtil.formatEncode(strUrl)
                    view.loadUrl(formatEncode)
                    true
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Page timing lines go to the on-screen log panel through console, and only
                // outside the production environment.
                if (!EnvSwitchHelper.getInstance().isProdEnv()) {
                    console("pageStart:" + TimeUtil.timeFormated(System.currentTimeMillis()) + ", url:" + url)
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (!EnvSwitchHelper.getInstance().isProdEnv()) {
                    console("pageFinished:" + TimeUtil.timeFormated(System.currentTimeMillis()) + ", url:" + url)
                }
                // loadError was set by the error callbacks during this load. On failure, the
                // LoadingView shows a retry message, and tapping it reloads the URL that just
                // finished.
                if (loadError) {
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
                    }
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(-1)
                    }
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).setInfo("加载失败,点击刷新")
                    }
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).setOnClickListener(object : View.OnClickListener {

                            override fun onClick(v: View?) {
                                loadUrl(url)
                            }
                        })
                    }
                } else {
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    }
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).setOnClickListener(null)
                    }
                }

            }

            @SuppressLint("Override")
            override fun onReceivedError(view: WebView, request: WebResourceRequest,
                                         error: WebResourceError) {
                super.onReceivedError(view, request, error)
                // Only main-frame failures mark the page as failed, so a broken image or iframe
                // does not replace the page with the retry view.
                if (request.isForMainFrame) {
                    loadError = true
                }
            }


            @SuppressLint("Override")
            override fun onReceivedHttpError(view: WebView,
                                             request: WebResourceRequest, errorResponse: WebResourceResponse) {
                super.onReceivedHttpError(view, request, errorResponse)
                if (request.isForMainFrame) {
                    loadError = true
                }
            }

        })
        requireView().findViewById<DWebView>(R.id.web_view).setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                // The error case is left to onPageFinished, so progress 100 only hides the loading
                // view when no main-frame error was recorded.
                if (newProgress == 100 && !loadError) {
                    if (requireView().findViewById<LoadingView>(R.id.loading_view) != null) {
                        requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
                    }
                }
                super.onProgressChanged(view, newProgress)
            }

            // Returning true commits this fragment to answering filePathCallback later, which
            // happens in onActivityResult once the picker returns.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                valueCallback = filePathCallback
                choosePic()
                return true
            }
        })
    }

    private var url: String? = null
    fun loadUrl(url: String?) {
        Log.d(TAG, "loadUrl: $url")
        if (TextUtils.isEmpty(url)) {
            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(-1)
            requireView().findViewById<LoadingView>(R.id.loading_view).setInfo("加载失败, 点击刷新")
            requireView().findViewById<LoadingView>(R.id.loading_view).setOnClickListener { }
            return
        } else {
            requireView().findViewById<LoadingView>(R.id.loading_view).setOnClickListener(null)
        }
        val realUrl = if (url!!.startsWith("http")) url else "http://$url"
        requireView().findViewById<LoadingView>(R.id.loading_view).setInfo(null)
        loadError = false
        requireView().findViewById<DWebView>(R.id.web_view).loadUrl(realUrl)
    }

    @Subscribe
    fun onBottomTabEvent(event: BottomTabEvent) {
        if (activity is WebViewActivity) {
            return
        }
        val oldIsShow = isShown
        bottomTabIndex = event.index
        val newIsShow = isShown
        if (oldIsShow == newIsShow) {
            return
        }
        if (newIsShow) {
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    @Subscribe
    fun onPublishEvent(event: PublishEvent) {
        // Tells the page to refresh its sign data after a publish, with no arguments.
        requireView().findViewById<DWebView>(R.id.web_view).callHandler("updateSignData", arrayOf())
    }

    @Subscribe
    fun onCheckEvent(event: CheckEvent) {
        requireView().findViewById<DWebView>(R.id.web_view).callHandler("didPassOrDeclineAnnounceVideo", arrayOf())
    }

    @Subscribe
    fun onLikeEvent(event: LikeEvent) {
        // Passes the object type, its id code and the like state to the page's updateLike handler,
        // in that order.
        requireView().findViewById<DWebView>(R.id.web_view).callHandler("updateLike", arrayOf(event.objType, event.objIdCode, event.isLike))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Log.d(TAG, "setUserVisibleHint: $isVisibleToUser")
        // The hint can arrive more than once with the same value; without this check, analytics
        // would record duplicate starts or ends.
        if (visibleToUser == isVisibleToUser) {
            return
        }
        visibleToUser = isVisibleToUser
        if (isVisibleToUser) {
            onPageStart()
        } else {
            onPageEnd()
        }
    }

    override lateinit var presenter: WEBContract.WEBPresenter

    @Subscribe
    fun onUrlGot(event: H5UrlGotEvent) {
        // Fragments created without a urlType ignore this event. A urlType other than "announce"
        // or "rank" does nothing, and a missing UrlBean leaves url null, which loadUrl shows as a
        // load failure.
        if (TextUtils.isEmpty(urlType)) {
            return
        }
        when (urlType) {
            "announce" -> {
                val urlBean = UrlHelper.getInstance().getUrlBean()
                url = urlBean?.announceListUrl
                loadUrl(url)
            }
            "rank" -> {
                val urlBean = UrlHelper.getInstance().getUrlBean()
                url = urlBean?.scoreRankUrl
                loadUrl(url)
            }
        }
    }

    /**
     * View.post runs the hide on the UI thread, so this is callable from download callbacks; a
     * missing LoadingView skips it.
     */
    private fun hideLoading() {
        requireView().findViewById<LoadingView>(R.id.loading_view)?.apply {
            post {
                requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.GONE
            }
        }
    }

    var loadError = false
    /**
     * Set while a music download runs, so that onClose calls during the download are ignored until
     * success or failure clears it.
     */
    var isDownloading = false

    /**
     * The close runs on the main handler. WebViewActivity finishes, MainActivity and ShotActivity
     * perform a back press, and any other host gets a toast. No activity means nothing happens.
     */
    override fun onClose() {
        if (isDownloading) {
            return
        }
        hideLoading()
        val activity = activity
        if (activity != null) ThreadManager.getMainHandler().post {
            if (activity is WebViewActivity) {
                activity.finish()
            } else {
                if (activity is MainActivity || activity is ShotActivity) {
                    activity.onBackPressed()
                } else {
                    ThreadManager.getMainHandler().post { ToastHelper.toast("无法关闭") }
                }
            }
        }
    }

    override fun doMusic(bean: MusicBean, goShot: Boolean) {
        // By operator precedence this reads (bean has a non-empty musicIdCode) or not goShot. A
        // goShot request whose bean has an empty id code skips to the final line and opens
        // ShotActivity without music. A file already stored locally is used at once; otherwise it
        // is downloaded first.
        if (bean != null && !TextUtils.isEmpty(bean.musicIdCode) || !goShot) {
            val exists = BgmManager.getInstance().fetchLocalPath(bean!!.musicIdCode)
            if (exists != null) {
                bean.localPath = exists
                if (goShot) {
                    ShotActivity.show(requireContext(), bean)
                } else {
                    EventBus.getDefault().post(bean)
                }
                onClose()
            } else {
                // isDownloading is set before the download starts so that a close request
                // meanwhile cannot tear the screen down; the success and fail callbacks clear it
                // again.
                isDownloading = true
                ThreadManager.getMainHandler().post(
                        {
                            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(0f)
                            requireView().findViewById<LoadingView>(R.id.loading_view).setInfo(bean.title)
                            requireView().findViewById<LoadingView>(R.id.loading_view).visibility = View.VISIBLE
                        })
                BgmManager.getInstance().download(bean.playUrl, bean.musicIdCode, object : BgmManager.BgmDownloadListener {
                    override fun onBgmDownloadSuccess(filePath: String) {
                        bean.localPath = filePath
                        if (goShot) {
                            ShotActivity.show(requireContext(), bean)
                        } else {
                            EventBus.getDefault().post(bean)
                        }
                        isDownloading = false
                        onClose()
                    }

                    override fun onDownloadProgress(progress: Float) {
                        // Progress is posted to the main handler before it touches the
                        // LoadingView.
                        ThreadManager.getMainHandler().post {
                            requireView().findViewById<LoadingView>(R.id.loading_view).setProgress(progress)
                        }
                    }

                    override fun onDownloadFail(errorMsg: String) {
                        isDownloading = false
                        hideLoading()
                        ThreadManager.getMainHandler().post { ToastHelper.toast(errorMsg) }
                    }
                })
            }
            return
        }
        ShotActivity.show(requireContext())
    }

    override fun goVideoFeeds(json: String) {
        // The JSON from the page is parsed with fastjson straight into PlayListInfo.
        val playListInfo = JSONObject.parseObject(json, PlayListInfo::class.java)
        Router.goPlayList(requireContext(), playListInfo)
    }

    private fun choosePic() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for an image that can be opened as a
        // stream; the result comes back to onActivityResult under REQ_PIC.
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        startActivityForResult(intent, REQ_PIC)
    }

    override fun share(shareInfo: ShareInfo) {
        ShareFragment.show(requireActivity(), shareInfo)
    }

    override fun goCapture() {
        Router.goCapture(requireActivity(), Constants.REQ_CODE_CAPTURE)
    }

    override fun goRecordByAnnounce(announce: AnnounceChosenEvent) {
        ShotActivity.show(requireContext(), announce)
    }

    override fun console(msg: String) {
        // Posting to cl_log runs the update on the UI thread. The first message makes the log
        // panel visible and attaches a button that toggles the text. The list keeps the newest 10
        // messages, newest first: when it holds 10, the last (oldest) entry is removed before the
        // new one is inserted at index 0.
        if (requireView().findViewById<ConstraintLayout>(R.id.cl_log) != null) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_log).post {
                if (requireView().findViewById<ConstraintLayout>(R.id.cl_log).visibility != View.VISIBLE) {
                    requireView().findViewById<ConstraintLayout>(R.id.cl_log).visibility = View.VISIBLE
                    requireView().findViewById<RelativeLayout>(R.id.btn_log).setOnClickListener {
                        if (requireView().findViewById<TextView>(R.id.tv_log).visibility == View.VISIBLE) {
                            requireView().findViewById<TextView>(R.id.tv_log).visibility = View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_log).visibility = View.VISIBLE
                        }
                    }
                }
                if (listLogs.size >= 10) {
                    listLogs.removeAt(listLogs.size - 1)
                }
                listLogs.add(0, msg)
                val sb = StringBuilder()
                for (i in listLogs.indices) {
                    sb.append(listLogs[i]).append("\n")
                }
                requireView().findViewById<TextView>(R.id.tv_log).text = sb.toString()
            }

        }

    }

    /**
     * Capacity 10 matches the limit that console keeps.
     */
    internal val listLogs = ArrayList<String>(10)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without a pending file chooser callback there is nothing to answer, so the result is
        // dropped.
        if (valueCallback == null) {
            return
        }
        if (requestCode == REQ_PIC) {
            // A picked image is passed to the page as a one-element array. Any non-OK result
            // answers with null, which the WebView treats as a cancelled chooser, and then clears
            // the callback.
            if (resultCode == Activity.RESULT_OK) {
                val selectedImage: Uri? = data!!.data
                valueCallback!!.onReceiveValue(arrayOf<Uri>(selectedImage!!))
            } else {
                if (valueCallback != null) {
                    (valueCallback as ValueCallback<Array<Uri>>).onReceiveValue(null)
                }
                valueCallback = null
            }
        }
    }

    override fun onBackPressed() = false

}
