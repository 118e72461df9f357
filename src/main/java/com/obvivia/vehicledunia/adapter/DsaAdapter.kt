/*
 * Shows a list of strings as removable rows in a RecyclerView, each row a title with a remove
 * icon. A tap on the icon passes that row's string to the DsaAdapterInterface callback. The
 * adapter never edits data itself, so whoever implements the callback must change the list and
 * notify the adapter.
 */
package com.obvivia.vehicledunia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvivia.vehicledunia.R

import java.util.ArrayList

class DsaAdapter(
    var context: Context,
    private val data: ArrayList<String>,
    private var callback: DsaAdapterInterface
) : RecyclerView.Adapter<DsaAdapter.DsaAdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DsaAdapterVH {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_selected_dsa, parent, false)
        return DsaAdapterVH(view)
    }

    /**
     * The listener is set again on every bind, so a recycled holder reports the string of the row
     * it now shows.
     */
    override fun onBindViewHolder(holder: DsaAdapterVH, position: Int) {
        val item = data[position]
        holder.loanType.text = item
        holder.ivRemove.setOnClickListener {
            callback.onItemRemove(data = item)
        }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = 1

    class DsaAdapterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loanType: TextView = itemView.findViewById(R.id.tv_title)
        val ivRemove: ImageView = itemView.findViewById(R.id.iv_remove_tag)
    }

    interface DsaAdapterInterface {
        fun onItemRemove(data: String)
    }

}
