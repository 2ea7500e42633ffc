/*
 * Swipe-only ItemTouchHelper callback: no drag directions are given and onMove returns false.
 * While a row is swiped, the uncovered strip is painted in the attended or not-attended color
 * resource. Subclasses set the allowed directions and handle onSwiped.
 */
package com.valdaro.vitadrive.callback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaro.vitadrive.R;

/** Swipe of a stop row: right (green) for on board / done, left (red) for not attended. */
public abstract class ServiceRouteSwipeCallback extends ItemTouchHelper.SimpleCallback {

    private final Paint rightPaint = new Paint();
    private final Paint leftPaint = new Paint();

    public ServiceRouteSwipeCallback(Context context, int swipeDirs) {
        super(0, swipeDirs);
        this.rightPaint.setColor(ContextCompat.getColor(context, R.color.attended));
        this.leftPaint.setColor(ContextCompat.getColor(context, R.color.not_attended));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;
        // dX is the horizontal offset of the row. A positive value fills from the left edge to
        // left + dX; a negative value fills from right + dX to the right edge. For example, dX =
        // 120 on a row spanning 0 to 1080 paints 0 to 120.
        if (dX > 0) {
            c.drawRect(itemView.getLeft(), itemView.getTop(), itemView.getLeft() + dX, itemView.getBottom(), this.rightPaint);
        } else if (dX < 0) {
            c.drawRect(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom(), this.leftPaint);
        }
        // Called after the background is drawn, so the shifted row is drawn on top of it.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
}
