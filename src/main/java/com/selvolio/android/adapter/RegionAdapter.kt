/*
 * Shows a list of regions in a RecyclerView, with one row per region showing its localized name,
 * ping and flag, and reports the region of a tapped row to the dialog listener. onCreateViewHolder
 * inflates a row and hands the same listener and list to each holder, and onBindViewHolder fills
 * the row from the region at that position. The list is held as given, so getItemCount and the
 * click lookup both index into that same list.
 */
package com.selvolio.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selvolio.android.R
import com.selvolio.android.data.db.Region
import com.selvolio.android.ui.ChooseRegionDialogFragment

class RegionAdapter(
        val context: Context,
        val callback: ChooseRegionDialogFragment.ChooseRegionDialogListener,
        val regions: List<Region>
) : RecyclerView.Adapter<RegionAdapter.ViewHolder>() {

    class ViewHolder(v: View, val callback: ChooseRegionDialogFragment.ChooseRegionDialogListener, val regions: List<Region>) : RecyclerView.ViewHolder(v) {
        var textView: TextView
        var pingTextView: TextView
        var imageView: ImageView

        init {
            // The position is read when the click happens, not when the holder is built, so a
            // recycled holder reports the region it shows now.
            v.setOnClickListener { callback.selectedGateway(regions[adapterPosition]) }
            textView = v.findViewById(R.id.region_name)
            pingTextView = v.findViewById(R.id.ping_time)
            imageView = v.findViewById(R.id.region_flag)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false gives the row layout params from the parent,
        // while RecyclerView itself adds the view.
        val v = LayoutInflater.from(context).inflate(R.layout.core_item_region, parent, false)
        return ViewHolder(v, callback, regions)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val region = regions[position]
        holder.textView.text = translatedName(context, region.name)
        // A negative ping means no value to show, so the ping view's weight is set to 0 and its
        // text is cleared; a recycled holder gets the layout's weight 1 back for a valid ping.
        val params = holder.pingTextView.layoutParams as LinearLayout.LayoutParams
        if (region.ping < 0) {
            params.weight = 0f
            holder.pingTextView.text = ""
        } else {
            params.weight = 1f
            holder.pingTextView.text = formatPing(region.ping)
        }
        holder.pingTextView.layoutParams = params
        // Finds the flag by name, so countryCode "de" looks up core_flag_de; getIdentifier returns
        // 0 when no drawable has that name.
        val id = context.getResources().getIdentifier(
                "core_flag_" + region.countryCode,
                "drawable", context.getPackageName())
        holder.imageView.setImageResource(id)
    }

    private fun formatPing(ping: Double): String {
        // Halves the value and then drops the fraction, so 85.6 becomes 42.8 and then "42 ms".
        return (ping / 2.0).toInt().toString() + " ms"
    }

    override fun getItemCount(): Int {
        return regions.size
    }

    companion object {
        // Localized display name for known regions; unknown names are shown as given
        fun translatedName(context: Context, englishName: String): String {
            return when (englishName) {
                "Germany" -> context.getString(R.string.core_country_de)
                "California" -> context.getString(R.string.core_region_us_ca)
                "Singapore" -> context.getString(R.string.core_country_sg)
                else -> englishName
            }
        }
    }
}
