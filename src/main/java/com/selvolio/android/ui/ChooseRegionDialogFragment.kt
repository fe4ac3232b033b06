package com.selvolio.android.ui

import androidx.fragment.app.DialogFragment

import com.selvolio.android.data.db.Region

/**
 * Region picker dialog. Its screens hand the chosen region to a [ChooseRegionDialogListener].
 */
class ChooseRegionDialogFragment : DialogFragment() {

    interface ChooseRegionDialogListener {
        /**
         * The listener gets the whole Region, not just its gateway host.
         */
        fun selectedGateway(region: Region)
    }
}
