/*
 * Shows HomeLoanBanner entries as tappable rows in a RecyclerView, each row displaying the
 * banner's bannerType. A tap anywhere on a row passes that banner to the LoanAdapterInterface
 * callback, which decides what happens next. The adapter itself keeps no selection state.
 */
package com.obvivia.vehicledunia.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.beans.HomeLoanBanner

import java.util.ArrayList

class LoanAdapter(
    var context: Context,
    private val data: ArrayList<HomeLoanBanner>,
    private var callback: LoanAdapterInterface
) : RecyclerView.Adapter<LoanAdapter.LoanAdapterVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoanAdapterVH {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_loan, parent, false)

        return LoanAdapterVH(view)
    }

    override fun onBindViewHolder(holder: LoanAdapterVH, position: Int) {
        val banner = data[position]
        holder.loanType.text = banner.bannerType
        Log.d("MYT", "${banner.userInfo}")
        // Setting the listener here, rather than in onCreateViewHolder, ties it to the banner of
        // the current bind, because holders are reused across positions.
        holder.itemView.setOnClickListener {
            callback.onItemClick(data = banner)
        }
    }

    override fun getItemCount() = data.size

    /**
     * Every row reports type 1, so one layout and one holder class cover all positions.
     */
    override fun getItemViewType(position: Int) = 1

    class LoanAdapterVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val loanType: TextView = itemView.findViewById(R.id.tv_loan_type)
    }

    interface LoanAdapterInterface {
        fun onItemClick(data: HomeLoanBanner)
    }

}
