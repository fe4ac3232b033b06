/*
 * Holds the icon and name views of one app row, each looked up by id on first access and cached
 * after that; the non-null assertion throws if the row lacks that id.
 */
package com.selvolio.android.adapter.view_holder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R

class AppViewHolder(internal val root: View) : RecyclerView.ViewHolder(root) {

    internal val icon: ImageView by lazy {
        root.findViewById<ImageView>(R.id.app_icon)!!
    }

    internal val name: TextView by lazy {
        root.findViewById<TextView>(R.id.app_name)!!
    }
}
