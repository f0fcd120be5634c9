/*
 * Binds a replaceable list of recorded fixes to a RecyclerView, with one row per fix showing its
 * timestamp string and its coordinates as "latitude, longitude". updateData swaps in a whole new
 * list and makes the view rebind every row. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the item at that position to the holder, which writes both texts.
 */
package com.zalbebex.tracker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Shows one row per LocationHistoryItem: the fix's time and its coordinates.
 */
class LocationHistoryAdapter(
    private var items: List<LocationHistoryItem>
) : RecyclerView.Adapter<LocationHistoryAdapter.LocationViewHolder>() {
    
    /**
     * Only the list reference is replaced, so later changes to newItems also reach the adapter.
     * notifyDataSetChanged makes every visible row rebind, because no per-item difference is
     * computed.
     */
    fun updateData(newItems: List<LocationHistoryItem>) {
        items = newItems
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself, and parent is
        // still passed so the row's layout params resolve against it.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_location_history, parent, false)
        return LocationViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: LocationViewHolder, position: Int) {
        holder.bind(items[position])
    }
    
    override fun getItemCount(): Int = items.size
    
    inner class LocationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are looked up once per holder and reused on every later bind.
         */
        private val tvDateTime: TextView = itemView.findViewById(R.id.tvDateTime)
        private val tvCoordinates: TextView = itemView.findViewById(R.id.tvCoordinates)
        
        fun bind(item: LocationHistoryItem) {
            tvDateTime.text = item.timestamp
            // Doubles use Kotlin's default toString, so 12.5 and 77.25 give "12.5, 77.25".
            tvCoordinates.text = "${item.latitude}, ${item.longitude}"
        }
    }
}
