package com.melvinia.beacon.internal.common.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.extensions.applyBeaconColor
import com.melvinia.beacon.ui.R

/**
 * Base adapter that deals with showing/hiding the loading more progress item
 * at the end of the list.
 */
internal abstract class LoadMoreAdapter<T>(
    private val onItemClick: (T) -> Unit,
    private val reverseMode: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var loadingMore: Boolean = false
    private val items: MutableList<T> = mutableListOf()

    fun showLoadingMore() {
        loadingMore = true
        // loadingMore is set first so itemCount already includes the loading row, making itemCount
        // - 1 its position.
        notifyItemInserted(itemCount - 1)
    }

    fun hideLoadingMore() {
        loadingMore = false
        // Position is computed after loadingMore is cleared, so itemCount equals items.size, the
        // index the loading row held.
        notifyItemRemoved(itemCount)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Content positions index items directly, which relies on the loading row only ever being
        // the last position.
        if (getItemViewType(position) == getContentViewType()) {
            (holder as BaseViewHolder<T>).bind(items[position], onItemClick)
        } else {
            (holder as LoadingViewHolder).bind()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            // The layout resource id doubles as the loading row's view type; subclasses must
            // return a different content type.
            loadingMore && position == itemCount - 1 -> R.layout.hs_beacon_view_list_loading_more_item
            else -> getContentViewType()
        }
    }

    override fun getItemCount(): Int {
        return items.size + if (loadingMore) 1 else 0
    }

    fun addItems(moreResults: List<T>) {
        // Start is the last real item, whether or not the loading row shows below it. For 5 items,
        // start is 4 and insertion is reported from 5, ahead of any loading row.
        val start = items.size - 1
        items.addAll(moreResults)

        // On an empty or single-item list start is at most 0, so the whole set is refreshed
        // instead of a range.
        if (start > 0) {
            notifyItemRangeInserted(start + 1, moreResults.size)
        } else {
            notifyDataSetChanged()
        }
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == getContentViewType()) {
            createContentViewHolder(parent)
        } else {
            val view = inflater.inflate(R.layout.hs_beacon_view_list_loading_more_item, parent, false)
            LoadingViewHolder(view)
        }
    }

    abstract fun getContentViewType(): Int
    abstract fun createContentViewHolder(parent: ViewGroup): BaseViewHolder<T>

    class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val progressBar: ProgressBar = view.findViewById(R.id.beacon_list_loading)

        fun bind() {
            progressBar.isIndeterminate = true
            progressBar.applyBeaconColor()
        }
    }

    abstract class BaseViewHolder<U>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(item: U, onItemClick: (U) -> Unit)
    }
}
