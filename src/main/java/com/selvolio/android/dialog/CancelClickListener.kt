/*
 * One shared listener that cancels the clicked dialog, so the dialog's cancel listener runs before
 * it is dismissed.
 */
package com.selvolio.android.dialog

import android.content.DialogInterface

internal class CancelClickListener private constructor() : DialogInterface.OnClickListener {

  companion object {
    val INSTANCE = CancelClickListener()
  }

  override fun onClick(dialog: DialogInterface, which: Int) {
    dialog.cancel()
  }
}
