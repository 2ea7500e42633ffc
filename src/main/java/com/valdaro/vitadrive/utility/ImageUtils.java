package com.valdaro.vitadrive.utility;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public final class ImageUtils {

    private ImageUtils() {
    }

    /** Loads the image at url into the view; an empty url leaves the view as it is. */
    public static void loadImage(Context context, String url, ImageView imageView) {
        if (url == null || url.trim().isEmpty())
            return;
        Picasso.get().load(url).into(imageView);
    }
}
