/*
 * Paints a 1 dp light grey bar below each attached row of a RecyclerView. onDrawOver paints after
 * the rows, and no offsets are reserved, so the bar lies over the rows rather than in a gap
 * between them.
 */
package id.co.ixrolia.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A thin grey line under every row of a list but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint;
    private final float height;

    public SimpleDividerItemDecoration(Context context) {
        paint = new Paint();
        paint.setColor(Color.LTGRAY);
        // density is pixels per dp, so a density of 2.0 gives a 2 px line, and the line is never
        // thinner than 1 px.
        height = Math.max(1f, context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Bounded by the list's horizontal padding, so the line spans the same width as the rows.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Skips the last attached child, which while scrolling is the last row on screen, not
        // necessarily the adapter's last item.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin, covering the top pixels of whatever
            // lies beneath.
            float top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }
}
