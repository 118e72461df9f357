/*
 * Feeds a ViewPager2 one PlaceholderFragment per string in urlList. The page count is the list
 * size, and page n is built from the nth string whenever ViewPager2 asks for it.
 */
package com.obvivia.vehicledunia.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.obvivia.vehicledunia.fragment.PlaceholderFragment

import java.util.ArrayList

class MultipleUrlAdapter(
    fa: FragmentActivity,
    private val urlList: ArrayList<String>
) : FragmentStateAdapter(fa) {

    override fun getItemCount(): Int = urlList.size

    override fun createFragment(position: Int): Fragment {
        return PlaceholderFragment.newInstance(urlList[position])
    }
}
