/*
 * Loads network pictures into views through Glide, keeping both the fetched data and the sized
 * result in its disk cache so a repeated URL is served from disk.
 */
package com.TalviMex.android.TCY_K12.loadImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Shows pictures from the network in ImageViews. Glide fetches, caches and decodes them; a
 * failed load leaves the view as it was.
 */
public class Loader {
    /**
     * Used only by DisplayRoundImage; DisplayImage uses the context passed to it.
     */
    Context context;

    public Loader(Context context) {
        this.context = context;
    }

    public void DisplayImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    /**
     * Shows the picture cut to a circle.
     */
    public void DisplayRoundImage(String url, final ImageView imageView) {
        // asBitmap yields a decoded Bitmap, which can then be wrapped in a rounded drawable
        // instead of being set as is.
        Glide.with(context).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // A null resource goes to the base target, which puts no bitmap on the
                        // view.
                        if (resource == null) {
                            super.setResource(null);
                            return;
                        }
                        RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(imageView.getResources(), resource);
                        // A circular drawable uses the shorter side as its diameter, so a 200 by
                        // 100 bitmap shows as a circle 100 across.
                        round.setCircular(true);
                        imageView.setImageDrawable(round);
                    }
                });
    }
}
