/*
 * Shows apps as icon-and-label rows and reports a tapped app through the appSelected callback. The
 * apps property can be replaced by callers, but no notify method is called here, so the caller
 * must refresh the adapter itself.
 */
package com.selvolio.android.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.adapter.view_holder.AppViewHolder
import com.selvolio.android.data.quick_launch.App
import com.selvolio.android.util.dpToPx

class AppListAdapter(private val activity: Activity, var apps: List<App>)
    : RecyclerView.Adapter<AppViewHolder>() {

    /**
     * Converted lazily with the activity on first bind.
     */
    private val twelveDp: Int by lazy { 12.dpToPx(activity) }

    /**
     * While null, taps on rows do nothing.
     */
    var appSelected: ((app: App) -> Unit)? = null

    override fun getItemCount() = apps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.core_item_app, parent, false)

        return AppViewHolder(view)
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        val app = apps[position]

        holder.icon.setImageDrawable(app.icon)
        holder.name.text = app.label

        // Only the first row gets the 12dp top margin; the else branch resets it because a
        // recycled view may still carry the margin from position 0.
        if (position == 0) {
            (holder.root.layoutParams as RecyclerView.LayoutParams).topMargin = twelveDp
        } else {
            (holder.root.layoutParams as RecyclerView.LayoutParams).topMargin = 0
        }

        holder.root.setOnClickListener { appSelected?.invoke(apps[position]) }
    }
}
