package com.synnapps.carouselview;

import android.widget.ImageView;

/**
 * Stand-in for the CarouselView library (not served by any registry): fills the picture of one
 * carousel page.
 */
public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
