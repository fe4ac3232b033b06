/*
 * Extension helpers for activities: finishing with a result code, reading a required string extra,
 * navigating up to the declared parent activity, and launching a system picker for one openable
 * file. The picker's result comes back through BeaconToolbarActivity.REQUEST_CODE_FILE_SELECTOR,
 * and a private helper obtains a BeaconViewModel from a factory built by ComponentProvider.
 */
package com.melvinia.beacon.internal.extensions

import android.app.Activity
import android.app.TaskStackBuilder
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.lifecycle.ViewModelProviders
import com.melvinia.beacon.internal.common.BeaconToolbarActivity
import com.melvinia.beacon.internal.common.ComponentProvider
import com.melvinia.beacon.internal.domain.BeaconViewModelFactory
import com.melvinia.beacon.internal.store.BeaconViewModel

internal fun Activity.finishWithResult(resultCode: Int) {
    setResult(resultCode)
    finish()
}

/**
 * The extra must be present, because a missing key yields null, which fails the non-null return
 * type at runtime.
 */
internal fun Activity.getIntentStringExtra(key: String): String {
    return intent.getStringExtra(key)
}

/**
 * ViewModelProviders reuses the instance already held for this activity and T, so the factory is
 * consulted only when no instance exists yet.
 */
private inline fun <reified T : BeaconViewModel> getViewModel(activity: AppCompatActivity, type: BeaconViewModelFactory.FactoryType): T {
    val viewModelFactory = ComponentProvider.getProvider(activity).createViewModelFactory(type)
    return ViewModelProviders.of(activity, viewModelFactory).get(T::class.java)
}

internal fun Activity.handleUpFromSecondary() {
    val upIntent = NavUtils.getParentActivityIntent(this) ?: throw IllegalStateException("No Parent Activity Intent")

    // When this is true, the activity is running in another app's task, so a fresh back stack down
    // to the parent is built instead of starting only the parent.
    if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(upIntent)
                .startActivities()
    } else {
        startActivity(upIntent)
        finish()
    }
}

internal fun Activity.openFileSelector() {
    // From KitKat on, the document picker is limited to a single selection, and older versions
    // fall back to a GET_CONTENT chooser.
    val intent: Intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
        }
    } else {
        Intent(Intent.ACTION_GET_CONTENT)
    }
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    intent.type = "*/*"
    startActivityForResult(intent, BeaconToolbarActivity.REQUEST_CODE_FILE_SELECTOR)
}
