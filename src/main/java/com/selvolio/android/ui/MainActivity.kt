package com.selvolio.android.ui

/**
 * The launcher activity (singleTop, so the launcher shortcut reaches onNewIntent).
 */
class MainActivity : AbstractMainActivity()
