/*
 * Supplies two fragments to a ViewPager2. Position 0 is a LiveAuctionFragment built from the
 * search text and activity given at construction, and position 1 is an UpComingAuctionFragment.
 */
package com.obvivia.vehicledunia.adapter;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.obvivia.vehicledunia.fragment.LiveAuctionFragment;
import com.obvivia.vehicledunia.fragment.UpComingAuctionFragment;

public class ViewPagerAdapter extends FragmentStateAdapter {

    private static final int CARD_ITEM_SIZE = 2;

    private Activity activity;

    /**
     * Fixed at construction, so a later search change does not reach the live page through this
     * adapter.
     */
    private String etSearch;

    public ViewPagerAdapter(FragmentActivity fragmentActivity, String etSearch, Activity activity) {
        super(fragmentActivity);

        this.etSearch = etSearch;
        this.activity = activity;
    }

    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            case 0:
                return LiveAuctionFragment.newInstance(etSearch, activity);
            case 1:
                return new UpComingAuctionFragment();
            // getItemCount returns 2, so this branch is reached only if CARD_ITEM_SIZE grows.
            default:
                return new LiveAuctionFragment();
        }
    }


    @Override
    public int getItemCount() {
        return CARD_ITEM_SIZE;
    }
}
