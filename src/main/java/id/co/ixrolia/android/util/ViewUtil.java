/*
 * Static helpers for screens. hideKeyboard works on the activity's focused view. The two dialog
 * builders show at once and pass button clicks to the caller's listeners. setBadgeCount puts a
 * BadgeDrawable into a LayerDrawable menu icon or updates the one already there. The badge's only
 * changing state is its count text, and it asks to be redrawn whenever that changes.
 */
package id.co.ixrolia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import id.co.ixrolia.android.R;

/**
 * Shared view chores: the keyboard, the app's alert dialogs and the count badge on a menu icon.
 */
public class ViewUtil {

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * A dialog with one OK button.
     */
    public static void showSingleDialog(String title, String message,
                                        DialogInterface.OnClickListener onClickListener, Context context) {
        // OK dismisses the dialog even with a null listener. This dialog stays cancelable, so Back
        // can close it without the listener running.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.view_util_button_ok, onClickListener)
                .show();
    }

    /**
     * A dialog with Yes and No. It can't be dismissed otherwise, so one of the two always runs.
     */
    public static void showConfirmationDialog(String title, String message,
                                              DialogInterface.OnClickListener positiveListener,
                                              DialogInterface.OnClickListener negativeListener,
                                              Context context) {
        // Both buttons dismiss the dialog on their own, so the listeners need not call dismiss.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.view_util_button_yes, positiveListener)
                .setNegativeButton(R.string.view_util_button_no, negativeListener)
                .show();
    }

    /**
     * Draws count into the layer badgeLayerId of icon, reusing the badge drawn there before.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, String count, int badgeLayerId) {
        BadgeDrawable badge;
        // Looking up the current layer first makes repeated calls update one BadgeDrawable instead
        // of creating new ones. On the first call the layer still holds the icon resource's own
        // drawable, which gets replaced.
        Drawable reuse = icon.findDrawableByLayerId(badgeLayerId);
        if (reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }

        badge.setCount(count);
        // mutate keeps the layer change on this icon, so other drawables loaded from the same
        // resource don't show the badge.
        icon.mutate();
        icon.setDrawableByLayerId(badgeLayerId, badge);
    }

    /**
     * A red disc with the count in white, at the top right of its bounds.
     */
    public static class BadgeDrawable extends Drawable {

        private final Paint badgePaint;
        private final Paint textPaint;
        /**
         * Reused by every draw to measure the text, so drawing allocates no new Rect.
         */
        private final Rect textRect = new Rect();
        /**
         * Starts empty, so a badge drawn before setCount shows a red disc with no text.
         */
        private String count = "";

        public BadgeDrawable(Context context) {
            badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            badgePaint.setColor(Color.RED);
            badgePaint.setStyle(Paint.Style.FILL);

            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            // 10 sp: scaledDensity includes the user's font-size setting, so at scaledDensity 3
            // the text is 30 px.
            textPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public void setCount(String count) {
            this.count = count;
            // invalidateSelf asks the drawable's callback, the icon holding it, to redraw with the
            // new count.
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // For 48x48 bounds the radius is 12 and the centre is 12 px in from the right and top
            // edges. The disc is drawn at radius 14, so it spills 2 px past those edges.
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float centerX = bounds.right - radius;
            float centerY = bounds.top + radius;
            canvas.drawCircle(centerX, centerY, radius + 2, badgePaint);
            // The baseline is moved down by half the measured text height, which centres the
            // digits vertically on the disc.
            textPaint.getTextBounds(count, 0, count.length(), textRect);
            canvas.drawText(count, centerX, centerY + textRect.height() / 2f, textPaint);
        }

        /**
         * Alpha and colour filters are ignored, so the badge always draws fully opaque red and
         * white.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // TRANSLUCENT because the disc covers only part of the bounds.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
