/*
 * Shows a swipeable set of PDFs whose addresses arrive as one JSON array string in the "url"
 * extra, with a counter for the current page. onCreate parses the array into urlList and hands it
 * to MultiplePdfViewerAdapter inside a ViewPager2, and the page change callback keeps the counter
 * in step.
 */
package com.obvivia.vehicledunia.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.adapter.MultiplePdfViewerAdapter
import org.json.JSONArray

class PdfViewerActivity : AppCompatActivity() {
    private var urlList = arrayListOf<String>()
    private lateinit var url: String
    private var currentPosition = 0

    private lateinit var viewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)

        findViewById<ImageView>(R.id.ivback).setOnClickListener {
            onBackPressed()
        }

        // Without this extra, url stays uninitialised and the JSONArray call below throws; the
        // value must also be JSON array text.
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")!!
        }

        urlList = arrayListOf()

        val jsonArray = JSONArray(url)
        if (!jsonArray.equals(null)) {
            val len: Int = jsonArray.length()
            for (i in 0 until len) {
                urlList.add(jsonArray.getString(i).trim())
            }
        }

        val adapter = MultiplePdfViewerAdapter(this, urlList)

        viewPager = findViewById(R.id.viewPager)
        viewPager.registerOnPageChangeCallback(myPageChangeCallback)

        viewPager.adapter = adapter
        // Page 0 is current right after the adapter is set, so three URLs show 1/3.
        val count = "${viewPager.currentItem + 1}/${urlList.size}"
        findViewById<TextView>(R.id.urlCount).text = count
    }

    /**
     * Being a property initializer, it already exists when onCreate registers it.
     */
    private val myPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            currentPosition = position
            viewPager.setCurrentItem(position)

            val count = "${viewPager.currentItem + 1}/${urlList.size}"
            findViewById<TextView>(R.id.urlCount).text = count
        }
    }
}
