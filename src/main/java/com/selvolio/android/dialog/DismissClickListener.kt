/*
 * One shared listener that dismisses the clicked dialog without triggering the dialog's cancel
 * listener.
 */
package com.selvolio.android.dialog

import android.content.DialogInterface

internal class DismissClickListener private constructor() : DialogInterface.OnClickListener {

  companion object {
    val INSTANCE = DismissClickListener()
  }

  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.dismiss()
  }
}
