/*
 * Shows a list of Device records in a RecyclerView, one item_device row per device, and reports
 * taps through the onDeviceClick callback. updateDevices replaces the backing list and triggers a
 * full rebind. onCreateViewHolder inflates rows, and each holder looks up its four text views once
 * and refills them in bind whenever the row is reused for another position.
 */
package com.zalbebex.tracker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

class DeviceAdapter(
    private val onDeviceClick: (Device) -> Unit
) : RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder>() {
    
    private var devices = listOf<Device>()
    
    /**
     * Swaps in the new list reference and redraws every row through notifyDataSetChanged, with no
     * per-item diffing; an empty list leaves the view with no rows.
     */
    fun updateDevices(newDevices: List<Device>) {
        devices = newDevices
        notifyDataSetChanged()
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device, parent, false)
        return DeviceViewHolder(view)
    }
    
    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(devices[position])
    }
    
    override fun getItemCount(): Int = devices.size
    
    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvName: TextView = itemView.findViewById(R.id.tvName)
        private val tvTrackerId: TextView = itemView.findViewById(R.id.tvTrackerId)
        private val tvStatus: TextView = itemView.findViewById(R.id.tvStatus)
        private val tvLastUpdate: TextView = itemView.findViewById(R.id.tvLastUpdate)
        
        fun bind(device: Device) {
            tvName.text = device.name
            tvTrackerId.text = device.tracker_id
            tvStatus.text = device.status
            tvLastUpdate.text = device.last_update ?: "No updates"
            
            // The listener is set again on every bind because holders are recycled across
            // positions; the lambda captures this bind's device, so a tap reports the device the
            // row currently shows.
            itemView.setOnClickListener {
                onDeviceClick(device)
            }
        }
    }
}
