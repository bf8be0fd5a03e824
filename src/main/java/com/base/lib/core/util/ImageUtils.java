/*
 * Loads an image url into an ImageView through Glide, bound to the view's context. One variant
 * also shows a drawable resource until the image arrives.
 */
package com.base.lib.core.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image url into an ImageView with Glide.
 */
public class ImageUtils {

    public static void load(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }

    /**
     * The placeholder is a drawable resource id that Glide shows while the url is still loading.
     */
    public static void load(ImageView imageView, String url, int placeholderRes) {
        Glide.with(imageView.getContext()).load(url).placeholder(placeholderRes).into(imageView);
    }
}
