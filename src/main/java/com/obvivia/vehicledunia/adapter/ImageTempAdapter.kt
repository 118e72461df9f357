/*
 * Lists ImageTemp items as image tiles in a RecyclerView and forwards remove and add taps to an
 * ImageTempAdapterInterface. Items whose id is -2 behave differently from the rest: their remove
 * icon is hidden, no image is loaded, and only their add area responds, by calling
 * addProductImage. Every other item loads its uri with Glide and shows the no_image drawable until
 * the image arrives.
 */
package com.obvivia.vehicledunia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.model.ImageTemp

import java.util.ArrayList

class ImageTempAdapter(
    private val data: ArrayList<ImageTemp>,
    var context: Context,
    private var callback: ImageTempAdapterInterface,
) : RecyclerView.Adapter<ImageTempAdapter.PostImageVH>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostImageVH {
        val view =
            LayoutInflater.from(context)
                .inflate(R.layout.item_temp_image, parent, false)
        return PostImageVH(view)
    }

    override fun onBindViewHolder(holder: PostImageVH, position: Int) {
        val imageTemp = data[position]
        if (imageTemp.id != -2) {
            holder.removeButton.visibility = View.VISIBLE
            // When uri is null, Glide is never called for this row.
            imageTemp.uri?.let {
                Glide.with(context).load(it)
                    .placeholder(R.drawable.no_image)
                    .into(holder.image)
            }
        } else {
            holder.removeButton.visibility = View.GONE
        }
        // Both listeners capture the position passed to this bind and the item at that position.
        // The remove listener is attached even when the icon is gone.
        holder.removeButton.setOnClickListener {
            callback.onItemRemove(position, imageTemp)
        }
        holder.addProductImage.setOnClickListener {
            if (imageTemp.id == -2) {
                callback.addProductImage(position)
            }
        }
    }

    override fun getItemCount() = data.size

    override fun getItemViewType(position: Int) = 1

    interface ImageTempAdapterInterface {
        fun onItemRemove(position: Int, data: ImageTemp)
        fun addProductImage(position: Int)
    }

    class PostImageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.iv_image)
        val removeButton: ImageView = itemView.findViewById(R.id.iv_remove)
        val addProductImage: RelativeLayout = itemView.findViewById(R.id.rv_add_image)
    }
}
