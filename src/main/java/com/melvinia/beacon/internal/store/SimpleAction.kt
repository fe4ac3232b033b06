/*
 * A store action that asks for nothing: the idle action.
 */
package com.melvinia.beacon.internal.store

internal sealed class SimpleAction : StoreAction() {
    object Idle : SimpleAction()
}
