/*
 * Shows a swipeable pager of URLs, with a back button and a "current/total" counter. The list
 * arrives in the "url" extra as a JSON array string. onCreate parses that string into trimmed
 * entries and hands them to MultipleUrlAdapter. The page-change callback then rewrites the counter
 * on each selection.
 */
package com.obvivia.vehicledunia.activity

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.obvivia.vehicledunia.R
import com.obvivia.vehicledunia.adapter.MultipleUrlAdapter
import org.json.JSONArray

class TempActivity : AppCompatActivity() {
    private lateinit var url: String
    private lateinit var viewPager: ViewPager2

    private var currentPosition : Int = 0
    private var urlList : ArrayList<String> =  ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temp)

        findViewById<ImageView>(R.id.ivback).setOnClickListener { onBackPressed() }

        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url")!!
        }

        urlList = ArrayList()

            // The "url" extra holds a JSON array of URLs
            val jsonArray = JSONArray(url)

            if(!jsonArray.equals(null)){
                val len = jsonArray.length()
                for (i in 0 until len) {

                    val item: String = jsonArray.getString(i)
                    // Whitespace around each entry is trimmed; for example, ["a", " b "] is stored
                    // as "a" and "b", and the counter starts at "1/2".
                    urlList.add(item.trim())
                }
            }

            val adapter = MultipleUrlAdapter(this, urlList)

        viewPager = findViewById(R.id.viewPager)
        viewPager.registerOnPageChangeCallback(myPageChangeCallback)
        viewPager.adapter = adapter
        // The counter is 1-based: currentItem 0 shows "1/N", and an empty array shows "1/0".
        findViewById<TextView>(R.id.urlCount).text = (viewPager.currentItem+1).toString() + "/" + urlList.size

    }

    /**
     * Although it is declared after onCreate, this property is initialised during construction, so
     * it already exists when onCreate registers it.
     */
    private val myPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {

        override fun onPageSelected(position: Int) {
            // Records the selected page in currentPosition before the counter text is rebuilt from
            // currentItem.
            currentPosition = position
            viewPager.setCurrentItem(position)
            findViewById<TextView>(R.id.urlCount).text = (viewPager.currentItem+1).toString() + "/" + urlList.size
        }
    }
}
