/*
 * Pairs each listed constant with the Android package name it holds.
 */
package com.selvolio.android.logic

enum class DisallowedApps(val packageName: String) {
  PLAY_STORE("com.android.vending"),
  PLAYSTATION("com.scee.psxandroid"),
  BIRD("co.bird.android")
}
