/*
 * Store actions for a contact form: reset, cancel, clear and submit carry no data, while send and
 * validate carry the form's values.
 */
package com.melvinia.beacon.internal.store

internal sealed class FormAction : StoreAction() {

    object Reset : FormAction()

    object Cancel : FormAction()

    object Clear : FormAction()

    object Submit : FormAction()

    data class SendMessage(val formFieldValues: ContactFormData) : FormAction()

    data class ValidateForm(val formFieldValues: ContactFormData) : FormAction()
}
