// Stand-in for the Mapbox Maps SDK's IconFactory (com.mapbox.mapboxsdk:mapbox-android-sdk): draws a drawable resource into a marker Icon.
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public final class IconFactory {

    private static final String ICON_ID_PREFIX = "com.mapbox.icons.";

    private static IconFactory instance;

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    // the Icon's id names the resource (e.g. com.mapbox.icons.start_pin)
    public Icon fromResource(int resourceId) {
        Drawable drawable = context.getResources().getDrawable(resourceId, context.getTheme());
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        // Each icon gets an id made from the resource's entry name, so two icons from one resource
        // share an id; the Mapbox SDK numbers every new icon instead.
        return new Icon(ICON_ID_PREFIX + context.getResources().getResourceEntryName(resourceId), bitmap);
    }
}
