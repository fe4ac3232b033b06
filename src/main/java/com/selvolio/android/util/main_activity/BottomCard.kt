/*
 * Declares a single initialize() hook, which BottomCardPresenter calls on every card once layout
 * is done.
 */
package com.selvolio.android.util.main_activity

interface BottomCard {

    fun initialize()
}
