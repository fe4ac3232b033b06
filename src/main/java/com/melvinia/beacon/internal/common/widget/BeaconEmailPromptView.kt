/*
 * Provides an email entry form: init inflates its layout, reads the prompt title from XML
 * attributes and makes typing clear any shown error. Once inflation finishes, the title is
 * displayed and the button is coloured. setListener wires both a button tap and the keyboard Done
 * action to emit AuthAction.Login with the raw typed text. Error messages stay on the input layout
 * until the user types a non-empty value.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.internal.extensions.applyBeaconTextColour
import com.melvinia.beacon.internal.store.AuthAction
import com.melvinia.beacon.ui.R

internal class BeaconEmailPromptView @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  /**
   * These lazy lookups resolve on first use, after init has inflated the layout, so the views
   * exist by then.
   */
  private val saveEmailButton by lazy { findViewById<Button>(R.id.save_email_button) }
  private val emailLayout by lazy { findViewById<TextInputLayout>(R.id.email_prompt_layout) }
  private val email by lazy { findViewById<TextInputEditText>(R.id.email_prompt_email) }
  private val promptTitle by lazy { findViewById<AppCompatTextView>(R.id.email_prompt_text) }

  /**
   * This is assigned only when XML attributes are supplied. Reading it otherwise throws.
   */
  lateinit var title: String

  init {
    LayoutInflater.from(context).inflate(R.layout.hs_beacon_view_email_prompt, this, true)

    if (attrs != null) {
      val arr = context.obtainStyledAttributes(attrs, R.styleable.hs_beacon_EmailPromptView, 0, 0)

      title = arr.getString(R.styleable.hs_beacon_EmailPromptView_hs_beacon_prompt_title)

      arr.recycle()
    }

    email.afterTextChanged { text ->
      clearErrorOnInput(getEmailInput(), text)
    }
  }

  fun showEmailRequiredError() {
    emailLayout.error = resources.getString(R.string.hs_beacon_message_error_field_required)
  }

  fun showInvalidEmailError() {
    emailLayout.error = resources.getString(R.string.hs_beacon_message_error_email_not_valid)
  }

  override fun onFinishInflate() {
    super.onFinishInflate()
    promptTitle.text = title
    saveEmailButton.applyBeaconColor()
    saveEmailButton.applyBeaconTextColour()
  }

  fun setListener(buttonClick: (AuthAction) -> Unit) {
    saveEmailButton.setOnClickListener {
      notifyEmailSubmitted(buttonClick)
    }

    // Only the Done action submits. Returning false reports the action as unhandled, so the
    // framework's default handling still runs.
    email.setOnEditorActionListener { _: TextView?, actionId: Int, _: KeyEvent? ->
      when (actionId) {
        EditorInfo.IME_ACTION_DONE -> {
          notifyEmailSubmitted(buttonClick)
        }
      }
      false
    }
  }

  private fun notifyEmailSubmitted(buttonClick: (AuthAction) -> Unit) {
    // The text is passed as typed, which may be empty or untrimmed. Any validation is left to the
    // receiver of the action.
    val value = getEmailInput().text.toString()
    buttonClick(AuthAction.Login(value))
  }

  /**
   * Only the new text's emptiness matters. Deleting everything leaves an existing error in place.
   */
  private fun clearErrorOnInput(text: EditText, editable: Editable) {
    if (editable.isNotEmpty()) emailLayout.error = null
  }

  private fun getEmailInput() = this.email
}
