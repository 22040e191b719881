package com.lansanex.cloudphone.ventor.card;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

/**
 * Adapter that exposes the card views of its pages and their base elevation.
 */
public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    @Nullable
    CardView getCardViewAt(int position);

    int getCount();
}
