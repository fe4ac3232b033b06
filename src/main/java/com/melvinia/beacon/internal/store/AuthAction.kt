/*
 * Has one store action: a login carrying the user's email.
 */
package com.melvinia.beacon.internal.store

internal sealed class AuthAction : StoreAction() {

    data class Login(val email: String) : AuthAction()

}
