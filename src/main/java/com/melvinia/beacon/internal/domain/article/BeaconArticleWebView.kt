/*
 * Shows a BeaconArticle in a WebView. Construction applies the web settings and a scaled text
 * zoom, and installs a client that hands link URLs to a callback instead of navigating.
 * loadArticle stores the link and loading callbacks, wraps the text with ArticleHtmlBuilder and
 * loads it against the article URL, and the client then reports page start and finish. onDraw can
 * also render through an offscreen bitmap, and a second finger keeps parent views from taking the
 * gesture.
 */
package com.melvinia.beacon.internal.domain.article

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.melvinia.beacon.internal.core.model.BeaconArticle
import com.melvinia.beacon.ui.R

/**
 * A custom WebView allowing us to set up our own
 * client object. Here we also setup user preferences
 * as well as the rules for opening external URLs
 */
internal class BeaconArticleWebView(context: Context,
                                    attrs: AttributeSet? = null) : WebView(context, attrs) {


    val viewportWidth = resources.getInteger(R.integer.hs_beacon_conversation_webview_viewport_px)

    private val htmlBuilder = ArticleHtmlBuilder()

    /**
     * Both handlers are no-ops until loadArticle sets them, so earlier events are ignored.
     */
    private var linkClickHandler: (String) -> Unit = {}
    private var loadingHandler: (Boolean) -> Unit = {}

    init {
        setupWebSettings(ArticleWebViewClient())
    }

    /**
     * textZoom is scaled from its current value, so each further call compounds the zoom rather
     * than resetting it.
     */
    @SuppressLint("SetJavaScriptEnabled")
    fun setupWebSettings(client: WebViewClient) {
        with(settings) {
            javaScriptEnabled = true
            setAppCacheEnabled(true)
            databaseEnabled = true
            domStorageEnabled = true
            blockNetworkImage = false
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // Mixed content is set only from API 21: always allowed on 21 and 22, and
            // compatibility mode from 23. Older versions keep the default.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }
        }
        val fontScaleFactor = resources.configuration.fontScale
        val desiredFontSize = resources.getInteger(R.integer.hs_beacon_conversation_desired_font_size_px)
        val notStyledArticleFontSize = resources.getInteger(R.integer.hs_beacon_conversation_unstyled_font_size_px)
        // The Int part is computed before the float font scale, so the division truncates. With
        // textZoom 100, desired 18 and unstyled 12, 100*18/12 gives 150; a font scale of 1.15 then
        // gives 172.5, which is stored as 172.
        val zoomFactor = settings.textZoom * desiredFontSize / notStyledArticleFontSize * fontScaleFactor
        settings.textZoom = zoomFactor.toInt()

        webViewClient = client
    }

    /**
     * Builds the article html, referencing the CSS,
     * then loads it into the WebView.
     */
    fun loadArticle(article: BeaconArticle, linkClick: (String) -> Unit, loading: (Boolean) -> Unit) {
        linkClickHandler = linkClick
        loadingHandler = loading

        val html = htmlBuilder.buildHtml(article)
        // The article's own URL is the base, so relative links and anchors resolve against its site.
        loadDataWithBaseURL(article.url, html, "text/html", "utf-8", null)
    }

    inner class ArticleWebViewClient : WebViewClient() {
        /**
         * Returning true stops the WebView from navigating itself, so links inside the article
         * also go only to the link handler.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            linkClickHandler(url)
            return true
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // The link handler runs only when the request carries a URL.
            request?.url?.let { linkClickHandler(it.toString()) }
            return true
        }

        /**
         * Page start and finish reach the loading handler as true and false.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            loadingHandler(true)
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView, url: String) {
            loadingHandler(false)
            super.onPageFinished(view, url)
        }
    }

    private var useOffscreenCache = false
    private var offscreenBitmap: Bitmap? = null
    private var offscreenCanvas: Canvas? = null
    private var cacheReady: Boolean = false

    private fun releaseOffscreenBitmap() {
        if (offscreenBitmap != null) {
            offscreenBitmap = null
            offscreenCanvas = null
        }
    }

    override fun destroy() {
        releaseOffscreenBitmap()
        // A pending clearCacheTask is removed here so it cannot touch the view after destroy.
        removeCallbacks(clearCacheTask)
        super.destroy()
    }
    /**
     * Switches the offscreen path off, frees the bitmap and invalidates, so the next frame draws
     * directly.
     */
    private val clearCacheTask = Runnable {
        useOffscreenCache = false
        releaseOffscreenBitmap()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The page has already been drawn normally. The bitmap path runs only when both flags are
        // set and the view has a size.
        if (useOffscreenCache && cacheReady && width > 0 && height > 0) {
            if (offscreenBitmap == null) {
                try {
                    offscreenBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
                    offscreenCanvas = Canvas(offscreenBitmap!!)
                } catch (e: OutOfMemoryError) {
                    offscreenBitmap = null
                    offscreenCanvas = null
                    useOffscreenCache = false
                }
            }

            if (offscreenBitmap != null) {
                offscreenCanvas!!.save()
                // Translating by the negative scroll puts the visible part of the page at the
                // bitmap's origin. Drawing the bitmap back at scrollX and scrollY then lays it
                // over the on-screen viewport.
                offscreenCanvas!!.translate(-scrollX.toFloat(), -scrollY.toFloat())
                super.onDraw(offscreenCanvas)
                offscreenCanvas!!.restore()
                canvas.drawBitmap(offscreenBitmap!!, scrollX.toFloat(), scrollY.toFloat(), null)
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked

        // When a second pointer goes down, parent views are asked not to intercept, so a pinch
        // stays with the WebView.
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            requestDisallowInterceptTouchEvent(true)
        }

        return super.onTouchEvent(ev)
    }
}
