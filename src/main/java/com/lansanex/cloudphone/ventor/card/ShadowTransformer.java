package com.lansanex.cloudphone.ventor.card;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

/**
 * Raises and enlarges the card that is scrolled into the middle of the pager, and lowers the one
 * that leaves it, using the elevation that the {@link CardAdapter} gives. It listens to the pager
 * from construction on.
 */
public class ShadowTransformer implements ViewPager.OnPageChangeListener {

    private static final float SCALE_STEP = 0.1f;

    private final CardAdapter mAdapter;

    public ShadowTransformer(ViewPager viewPager, CardAdapter adapter) {
        mAdapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float baseElevation = mAdapter.getBaseElevation();
        // The card leaving the middle shrinks as the next one grows.
        scaleCard(mAdapter.getCardViewAt(position), baseElevation, 1 - positionOffset);
        if (position + 1 < mAdapter.getCount()) {
            scaleCard(mAdapter.getCardViewAt(position + 1), baseElevation, positionOffset);
        }
    }

    private void scaleCard(CardView card, float baseElevation, float share) {
        if (card == null) {
            return;
        }
        card.setScaleX(1 + SCALE_STEP * share);
        card.setScaleY(1 + SCALE_STEP * share);
        card.setCardElevation(baseElevation + baseElevation * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * share);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
