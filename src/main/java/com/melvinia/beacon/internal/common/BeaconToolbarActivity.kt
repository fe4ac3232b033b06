/*
 * Base activity for toolbar screens: it binds the toolbar, colors it and the status bar from the
 * shared color scheme, and tints menu items with the scheme's text color. Views and colors are
 * looked up lazily on first use and then cached. When a child activity returns the close result,
 * this activity sets the same result and finishes, so one closeWithResult call unwinds each parent
 * that started its child for a result.
 */
package com.melvinia.beacon.internal.common

import android.content.Intent
import android.view.Menu
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.melvinia.beacon.internal.extensions.tintItems
import com.melvinia.beacon.ui.R

internal abstract class BeaconToolbarActivity : AppCompatActivity() {
  /**
   * Resolved once and cached, so read toolbar only after the content view containing R.id.toolbar
   * has been set.
   */
  private val toolbarLazy = lazy { findViewById<Toolbar>(R.id.toolbar) }
  private val rootLazy = lazy { findViewById<View>(R.id.beacon_root) }
  /**
   * Read from the provider once; a later change to the color scheme does not reach an activity
   * that has already read its colors.
   */
  private val primaryTextColorLazy: Lazy<Int> = lazy {
    ComponentProvider.getProvider(this).colorScheme.textColor
  }
  private val primaryColorLazy: Lazy<Int> = lazy {
    ComponentProvider.getProvider(this).colorScheme.primaryColor
  }
  private val primaryColorDarkLazy: Lazy<Int> = lazy {
    ComponentProvider.getProvider(this).colorScheme.primaryColorDark
  }

  val toolbar: Toolbar get() = toolbarLazy.value
  val primaryTextColor: Int get() = primaryTextColorLazy.value
  val primaryColor: Int get() = primaryColorLazy.value
  val primaryColorDark: Int get() = primaryColorDarkLazy.value

  /**
   * setSupportActionBar comes first, because supportActionBar refers to the toolbar only once it
   * is installed.
   */
  private fun configureToolbar() {
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
    applyTheme()
  }

  private fun applyTheme() {
    toolbar.setTitleTextColor(primaryTextColor)
    toolbar.setBackgroundColor(primaryColor)
    window.statusBarColor = primaryColorDark
  }

  /**
   * Any BeaconToolbarActivity that started this one for a result forwards the same code and
   * finishes as well, through onActivityResult.
   */
  fun closeWithResult() {
    setResult(RESULT_CLOSE)
    finish()
  }

  fun setupToolbar() {
    configureToolbar()
  }

  fun setupToolbarWithColors() {
    configureToolbar()
  }

  companion object {
    val requestCodeCamera: Int
      get() = REQUEST_CODE_CAMERA
    val requestCodeGallery: Int
      get() = REQUEST_CODE_GALLERY
    val requestCodeAttachment: Int
      get() = REQUEST_CODE_ATTACHMENT
    val requestCodeSettings: Int
      get() = REQUEST_CODE_SETTINGS
    val requestCodePermission: Int
      get() = REQUEST_CODE_PERMISSION
    val resultLogin: Int
      get() = RESULT_LOGIN
    val requestCodeArticle: Int
      get() = REQUEST_CODE_ARTICLE
    val requestCodeConversations: Int
      get() = REQUEST_CODE_CONVERSATIONS
    val requestCodeSendMessage: Int
      get() = REQUEST_CODE_SEND_MESSAGE
    /** The article screen's result when its article failed to load. */
    val resultArticle: Int
      get() = RESULT_ARTICLE_ERROR
    /**
     * Maps to the same value, 2003, as resultArticle.
     */
    val resultCodeError: Int
      get() = RESULT_ARTICLE_ERROR

    const val REQUEST_CODE_FILE_SELECTOR = 1002
    const val REQUEST_CODE_OPEN_FILE = 1006
    private var REQUEST_CODE_CAMERA = 1003
    private var REQUEST_CODE_GALLERY = 1004
    private var REQUEST_CODE_ATTACHMENT = 1005
    private var REQUEST_CODE_SETTINGS = 1009
    private var REQUEST_CODE_PERMISSION = 1010
    /**
     * Private, so only closeWithResult and onActivityResult use it to signal a close.
     */
    private var RESULT_CLOSE = 2001
    private var RESULT_LOGIN = 2002
    private const val REQUEST_CODE_ARTICLE = 1011
    private const val REQUEST_CODE_CONVERSATIONS = 1012
    private const val REQUEST_CODE_SEND_MESSAGE = 1013
    private const val RESULT_ARTICLE_ERROR = 2003
  }

  /**
   * Installs the toolbar with an up arrow but, unlike configureToolbar, leaves the theme colors
   * unapplied.
   */
  fun enableHomeUp() {
    setSupportActionBar(toolbar)
    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  /**
   * Example: A starts B and B starts C, each for a result; C calls closeWithResult, B sees 2001
   * here and finishes with that result, and A then does the same.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (resultCode == RESULT_CLOSE) {
      setResult(RESULT_CLOSE)
      finish()
    }
  }

  /**
   * Tints whatever items the menu holds when this runs with the scheme's text color.
   */
  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    menu?.tintItems(primaryTextColor)
    return super.onCreateOptionsMenu(menu)
  }
}
