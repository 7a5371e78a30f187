/*
 * Shows the about page: a localized HTML asset is loaded into a WebView while a progress dialog,
 * fed by ProgressChromeClient, covers it until loading reaches 100. Page scripts call
 * JavaScriptBridge for strings from AboutStrings and to toggle debug mode, which also closes the
 * activity. onHostDestroy dismisses the dialog if it was created and destroys the WebView.
 */
package yo.host.ui.options

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import features.BuildFeatures
import commonres.CommonBools
import tracking.ErrorTracker
import app.services.Host
import app.ui.BaseActivity
import locale.Strings
import java.io.IOException
import java.io.InputStream
import rs.core.severe
import settingsui.AboutStrings
import streams.StreamUtils
import theme.ThemeHelper
import platform.Scheduler
import yo.app.R
import yo.lib.mp.model.options.DebugOptions

@SuppressLint("SetJavaScriptEnabled")
class AboutActivity : BaseActivity(Host.appReadiness) {
  private val aboutInfo = AboutStrings()
  private var destroyed = false
  private lateinit var progressDialog: ProgressDialog

  override fun onHostCreated(savedInstanceState: Bundle?) {
    try {
      setContentView(R.layout.about_activity)
    } catch (e: UnsatisfiedLinkError) {
      finish()
      return
    } catch (e: Exception) {
      severe(e)
      finish()
      return
    }
    ThemeHelper.apply(this, findViewById<View>(R.id.about_layout))
    checkNotNull(supportActionBar).setDisplayHomeAsUpEnabled(true)
    setTitle(Strings.translate("About"))
    val webView = findViewById<View>(R.id.web_content) as WebView
    // Russian-language builds get the short Russian page; other builds get the default one.
    val assetPath = "about/" + (if (BuildFeatures.isRussianLanguage()) "about_ru_short.html" else "about.html")
    var assetStream: InputStream? = null
    try {
      assetStream = assets.open(assetPath)
    } catch (e: IOException) {
      ErrorTracker.report(e)
    }
    var text = StreamUtils.readText(assetStream!!)

    webView.setWebChromeClient(ProgressChromeClient())

    // Exposed to the page's scripts as "javaApi".
    val bridge = JavaScriptBridge(applicationContext)
    webView.settings.javaScriptEnabled = true
    webView.addJavascriptInterface(bridge, "javaApi")
    // Force dark is an API 29 (Q) property, set here only when the resource flag allows it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      if (resources.getBoolean(CommonBools.allow_force_dark)) {
        webView.isForceDarkAllowed = true
      }
    }

    // Created and shown before loading starts, so progress callbacks find it initialized.
    progressDialog = ProgressDialog(this)
    progressDialog.setMessage(Strings.translate("Please wait..."))
    progressDialog.progress = 0
    progressDialog.show()

    // The base URL places the page in the about asset folder, so relative links in either page
    // resolve there.
    webView.loadDataWithBaseURL("file:///android_asset/about/about.html", text!!, "text/html", "utf-8", null)
  }

  override fun onHostDestroy() {
    destroyed = true
    // The dialog stays uninitialized when onHostCreated returned early after a layout failure.
    if (::progressDialog.isInitialized) progressDialog.dismiss()
    // Nullable because the layout may never have been set.
    val webView = findViewById<View>(R.id.web_content) as WebView?
    webView?.destroy()
  }

  private inner class ProgressChromeClient : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
      progressDialog.progress = newProgress
      if (newProgress == 100) {
        progressDialog.dismiss()
      }
      super.onProgressChanged(view, newProgress)
    }
  }

  private inner class JavaScriptBridge(context: Context) {
    @JavascriptInterface
    fun getBuildVersion(): String {
      return aboutInfo.buildVersion()
    }

    @JavascriptInterface
    fun getFacebookString(): String {
      return aboutInfo.facebookString()
    }

    @JavascriptInterface
    fun getForPdaString(): String {
      return aboutInfo.forPdaString()
    }

    @JavascriptInterface
    fun getMadeInRussia(): String {
      return aboutInfo.madeInRussia()
    }

    @JavascriptInterface
    fun enableDebug() {
      Scheduler.main().post { DebugOptions.setDebugMode(!DebugOptions.isDebugMode()) }
      finish()
    }
  }

  companion object
}
