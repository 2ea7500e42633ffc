/*
 * getItemOffsets adds a strip of indicatorHeight pixels under every item. onDrawOver runs after
 * the items are drawn and paints centered segments in that strip, one for each adapter item, with
 * the first visible position's segment opaque and the rest translucent. All sizes are density
 * multiples fixed when the class loads. Nothing is drawn without an adapter, a
 * LinearLayoutManager, or at least two items.
 */
package com.valdaro.vitadrive.utility.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a row of short lines under a horizontal list, one a card, the line of the card in view highlighted.
 */
public class LinePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
    /**
     * This is the system-wide density, read once when the class loads, not the density of the
     * list's own context.
     */
    private static final float DP = Resources.getSystem().getDisplayMetrics().density;
    private static final int COLOR_ACTIVE = 0xFFFFFFFF;
    private static final int COLOR_INACTIVE = 0x66FFFFFF;

    private final int indicatorHeight = (int) (DP * 16);
    private final float indicatorStrokeWidth = DP * 2;
    private final float indicatorItemLength = DP * 16;
    private final float indicatorItemPadding = DP * 4;
    private final Paint paint = new Paint();

    public LinePagerIndicatorDecoration() {
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(this.indicatorStrokeWidth);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setAntiAlias(true);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        if (parent.getAdapter() == null || !(parent.getLayoutManager() instanceof LinearLayoutManager))
            return;
        int itemCount = parent.getAdapter().getItemCount();
        if (itemCount < 2)
            return;

        // With 3 items at density 2 this is 3×32 + 2×8 = 112 px, so on a list 1080 px wide startX
        // = (1080 − 112) / 2 = 484.
        float totalLength = this.indicatorItemLength * itemCount + this.indicatorItemPadding * (itemCount - 1);
        float startX = (parent.getWidth() - totalLength) / 2f;
        // This is the middle of the bottom strip that getItemOffsets reserves.
        float y = parent.getHeight() - this.indicatorHeight / 2f;

        // When two cards are partly visible, the left one is highlighted; with none visible this
        // is -1 and no segment is highlighted.
        int active = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        float itemWidth = this.indicatorItemLength + this.indicatorItemPadding;
        for (int i = 0; i < itemCount; i++) {
            this.paint.setColor(i == active ? COLOR_ACTIVE : COLOR_INACTIVE);
            float x = startX + i * itemWidth;
            c.drawLine(x, y, x + this.indicatorItemLength, y, this.paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.bottom = this.indicatorHeight;
    }
}
