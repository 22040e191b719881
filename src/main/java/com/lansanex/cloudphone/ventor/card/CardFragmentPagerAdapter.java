/*
 * Serves a caller-supplied list of fragments to a pager and answers the CardAdapter queries from
 * that same list, so a page index always names the same fragment for paging and for card lookup.
 * The list is held by reference, so changing it outside changes the pages. The elevation is the
 * value given at construction.
 */
package com.lansanex.cloudphone.ventor.card;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lansanex.cloudphone.ui.home.fragment.BaseCardFragment;

import java.util.List;

/**
 * A {@link FragmentStatePagerAdapter} over a list of fragments that implements {@link CardAdapter}.
 */
public class CardFragmentPagerAdapter extends FragmentStatePagerAdapter implements CardAdapter {

    private List<Fragment> mFragments;
    private float mBaseElevation;

    public CardFragmentPagerAdapter(FragmentManager fm,List<Fragment> fragmentList, float baseElevation) {
        super(fm);
        mFragments = fragmentList;
        mBaseElevation = baseElevation;
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Nullable
    @Override
    public CardView getCardViewAt(int position) {
        // Only BaseCardFragment entries can provide a card view; any other fragment at that
        // position yields null.
        if (mFragments.get(position) instanceof BaseCardFragment) {
            return ((BaseCardFragment) mFragments.get(position)).getCardView();
        }

        return null;
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }
}
