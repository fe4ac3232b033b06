/*
 * Holds the icon and name views of a quick-launch row, each found by id on first use and reused
 * after that; a missing id throws at that first access.
 */
package com.selvolio.android.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R

class QuickLaunchViewHolder(private val root: View) : RecyclerView.ViewHolder(root) {
    internal val icon: ImageView by lazy { root.findViewById<ImageView>(R.id.target_icon)!! }
    internal val name: TextView by lazy { root.findViewById<TextView>(R.id.target_name)!! }

}
