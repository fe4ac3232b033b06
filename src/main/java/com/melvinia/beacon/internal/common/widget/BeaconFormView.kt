/*
 * Renders a contact form inside a LinearLayout. It inflates its child layout once the view itself
 * has finished inflating, and bindState then pushes a FormViewState.Form into the text fields,
 * custom fields and attachment list. The contactForm, missingFields, attachmentItems and
 * preFilledForm fields cache the last values bound, so each section is rewritten only when its
 * incoming value differs. Text watchers report every edit through dataValueChanged and clear a
 * field's error once it holds text, while showMissingFields sets the required or invalid-email
 * errors. collectFormData reads the current input back out as a ContactFormData.
 */
package com.melvinia.beacon.internal.common.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.google.android.material.textfield.TextInputLayout
import com.melvinia.beacon.internal.common.widget.customfields.BeaconFormCustomFieldsView
import com.melvinia.beacon.internal.core.extensions.isValidForEmail
import com.melvinia.beacon.internal.core.model.BeaconContactForm
import com.melvinia.beacon.internal.core.model.PreFilledForm
import com.melvinia.beacon.internal.core.model.emptyPreFilledForm
import com.melvinia.beacon.internal.core.model.invalidBeaconContactForm
import com.melvinia.beacon.internal.extensions.afterTextChanged
import com.melvinia.beacon.internal.extensions.hide
import com.melvinia.beacon.internal.extensions.show
import com.melvinia.beacon.internal.store.AttachmentState
import com.melvinia.beacon.internal.store.AttachmentViewState
import com.melvinia.beacon.internal.store.ContactFormData
import com.melvinia.beacon.internal.store.FormViewState
import com.melvinia.beacon.internal.store.MissingFields
import com.melvinia.beacon.internal.store.noMissingFields
import com.melvinia.beacon.ui.R

internal class BeaconFormView : LinearLayout {

  /**
   * Each lookup runs once, on first access, so none of these may be touched before onFinishInflate
   * has inflated the child layout.
   */
  private val name
    by lazy { findViewById<EditText>(R.id.message_name) }
  private val subject
    by lazy { findViewById<EditText>(R.id.message_subject) }
  private val message
    by lazy { findViewById<EditText>(R.id.message_message) }
  private val email
    by lazy { findViewById<EditText>(R.id.message_email) }

  private val nameInputLayout
    by lazy { findViewById<TextInputLayout>(R.id.message_name_input_layout) }
  private val subjectInputLayout
    by lazy { findViewById<TextInputLayout>(R.id.message_subject_input_layout) }
  private val messageInputLayout
    by lazy { findViewById<TextInputLayout>(R.id.message_message_input_layout) }
  private val emailInputLayout
    by lazy { findViewById<TextInputLayout>(R.id.message_email_input_layout) }
  private val customFields
    by lazy { findViewById<BeaconFormCustomFieldsView>(R.id.message_custom_fields) }
  private val attachments
    by lazy { findViewById<BeaconAttachmentsView>(R.id.message_attachments) }

  /**
   * Last form options bound; a bindState call with equal options skips the visibility and listener
   * setup below.
   */
  private var contactForm: BeaconContactForm = invalidBeaconContactForm()
  private var missingFields: MissingFields = noMissingFields()
  private var attachmentItems: Map<String, AttachmentViewState> = mapOf()
  /**
   * Last prefill applied; the equality guard keeps text the user typed from being overwritten on
   * every bind.
   */
  private var preFilledForm: PreFilledForm = emptyPreFilledForm()

  constructor(context: Context) : super(context)

  constructor(
    context: Context,
    attrs: AttributeSet
  ) : super(context, attrs)

  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int
  ) : super(context, attrs, defStyleAttr)

  override fun onFinishInflate() {
    super.onFinishInflate()

    // Adds the form's children to this LinearLayout, which the lazy lookups above depend on.
    View.inflate(context, R.layout.hs_beacon_view_form, this)

    val numOfLines = resources.getInteger(R.integer.hs_beacon_message_number_of_lines)

    // When the message has more lines than numOfLines (for example 8 lines against 5), the parent
    // is asked not to intercept, so a drag scrolls the field instead of the page.
    message.setOnTouchListener { view, event ->
      val messageLines = message.lineCount
      if (messageLines > numOfLines) {
        view.parent.requestDisallowInterceptTouchEvent(true)
      }
      // Once the finger lifts, the parent may intercept touches again, so a later drag outside the
      // field scrolls the page.
      if (event.actionMasked == MotionEvent.ACTION_UP) {
        view.parent.requestDisallowInterceptTouchEvent(false)
      }
      // Returning false leaves the event unconsumed, so the EditText still handles it.
      false
    }
  }

  fun bindState(
    state: FormViewState.Form,
    itemClick: (AttachmentState.Uploaded) -> Unit,
    deleteClick: (AttachmentState.Uploaded) -> Unit,
    dataValueChanged: () -> Unit,
    shouldFetchEmail: Boolean
  ) {
    fun onFieldTextChanged(
      editable: Editable,
      layout: TextInputLayout
    ) {
      dataValueChanged()
      // An empty field neither sets nor clears an error here; only text that is present clears it.
      if (editable.isNotEmpty()) layout.error = null
    }

    val newContactForm = state.formOptions

    if (contactForm != newContactForm) {
      contactForm = newContactForm

      if (newContactForm.showName) {
        nameInputLayout.show()
        // The prefill block runs later in this call, so when both change together, the prefilled
        // name replaces this one.
        name.setText(newContactForm.name)
      } else {
        nameInputLayout.hide()
      }

      if (newContactForm.showSubject) {
        subjectInputLayout.show()
      } else {
        subjectInputLayout.hide()
      }

      name.afterTextChanged { onFieldTextChanged(it, nameInputLayout) }
      subject.afterTextChanged { onFieldTextChanged(it, subjectInputLayout) }
      message.afterTextChanged { onFieldTextChanged(it, messageInputLayout) }
      email.afterTextChanged { onFieldTextChanged(it, emailInputLayout) }
    }

    val newPrefill = state.prefill
    if (preFilledForm != newPrefill) {
      preFilledForm = state.prefill

      name.setText(preFilledForm.name)
      subject.setText(preFilledForm.subject)
      message.setText(preFilledForm.message)
    }

    // Custom fields are updated on every call, without an equality guard.
    customFields.updateState(state, dataValueChanged)
    // Runs after the prefill, so its empty-text checks see the prefilled values.
    showMissingFields(state.missingFields)

    // The whole map is compared, so any change rebinds every renderable entry, not only the ones
    // that changed.
    if (attachmentItems != state.attachments) {
      attachmentItems = state.attachments
      state.attachments.values.forEach { attachmentState ->
        val item = when (attachmentState) {
          is AttachmentViewState.DeletedAttachment -> {
            attachmentState.attachmentState
          }
          is AttachmentViewState.DownloadedAttachment -> {
            attachmentState.attachmentState
          }
          is AttachmentViewState.DownloadingAttachment -> {
            attachmentState.attachmentState
          }
          is AttachmentViewState.UploadingAttachment -> {
            attachmentState.attachmentState
          }
          else -> {
            // Any other state is not rendered.
            return@forEach
          }
        }
        attachments.bindState(item, itemClick, deleteClick)
      }
    }

    // Nothing here shows the email field again once it is hidden.
    if (shouldFetchEmail.not()) {
      emailInputLayout.hide()
    }
  }

  /**
   * Reads text from every field, including ones that are hidden.
   */
  fun collectFormData() = ContactFormData(
    name.text.toString(),
    subject.text.toString(),
    message.text.toString(),
    email.text.toString(),
    customFields.getFieldValues(),
    attachments.copyValues()
  )

  fun showMissingFields(missingFields: MissingFields) {
    // An equal MissingFields value leaves the existing errors as they are.
    if (this.missingFields != missingFields) {
      this.missingFields = missingFields

      val errorMessage = resources.getString(R.string.hs_beacon_message_error_field_required)

      // An error is set only when the field is flagged and also empty; a flagged name that already
      // reads "Ann" gets none.
      if (missingFields.name && name.text.isEmpty()) {
        nameInputLayout.error = errorMessage
      }

      if (missingFields.subject && subject.text.isEmpty()) {
        subjectInputLayout.error = errorMessage
      }

      if (missingFields.message && message.text.isEmpty()) {
        messageInputLayout.error = errorMessage
      }

      // An empty email gets the required message, while non-empty text that fails isValidForEmail
      // gets "Invalid email".
      if (missingFields.email) {
        if (email.text.isEmpty()) {
          emailInputLayout.error = errorMessage
        } else if (!email.text.toString().isValidForEmail()) {
          emailInputLayout.error = "Invalid email"
        }
      }
    }
  }

  fun getAttachmentCount() = attachments.attachmentCount()
}
