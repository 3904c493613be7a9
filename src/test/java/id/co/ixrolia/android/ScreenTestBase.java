/*
 * Base class for Robolectric screen tests. JUnit starts StandInServer before each test, on the
 * port from the server.port system property, and stops it afterwards. Static helpers drive the
 * activities. Replies arrive on real threads, so every wait alternates frame, which advances the
 * paused main looper by 10 ms and draws the last launched activity, with a 10 ms real sleep.
 * launch, click and swipeLeft end in settle, so callbacks for their requests have run before the
 * test continues.
 */
package id.co.ixrolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Runs the app against the stand-in server: starts it before each test, and lets the main looper
 * run while the server's replies arrive on other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    @Before
    public void startServer() {
        // Reset before each test so frame never draws an activity left over from an earlier test.
        shown = null;
        StandInServer.start(Integer.getInteger("server.port"));
    }

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, its clock following, until condition holds, or fails after 10 s.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // The deadline uses wall-clock time because the wait is for server threads. The looper's
        // clock moves only 10 ms per frame.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            frame();
            // The condition is checked after every frame, so it sees what that frame delivered. It
            // also gets one last check after the deadline passes, before the failure.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            sleep(10);
        }
    }

    /** Runs the main looper for a while, so that replies to the requests made so far arrive. */
    protected static void settle() {
        settle(400);
    }

    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // Always runs the full time; unlike waitUntil, there is no condition to end it early. 400
        // ms gives at most about 40 frames.
        while (System.currentTimeMillis() < end) {
            frame();
            sleep(10);
        }
    }

    /** The screen launched last. */
    protected static Activity shown;
    /**
     * Reused across frames and recreated only when the window size changes, so frames don't
     * allocate a new bitmap each time.
     */
    private static Bitmap frame;

    /**
     * One frame: the main looper runs 10 ms of its clock, and the screen launched last is drawn,
     * which runs its scroll animations as a device's frames do.
     */
    private static void frame() {
        // idleFor runs every main-looper task due within the next 10 ms of its clock and advances
        // that clock. Posted delays and animations move only through these calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // A destroyed window, or one not yet measured, is skipped, because the bitmap needs a
        // positive size.
        if (shown != null && !shown.isDestroyed()) {
            View decor = shown.getWindow().getDecorView();
            if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                if (frame == null || frame.getWidth() != decor.getWidth() || frame.getHeight() != decor.getHeight()) {
                    frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                }
                // The drawing only serves to step scroll animations forward; the picture is never
                // read.
                decor.draw(new Canvas(frame));
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, postCreate, resume and visible, so its
        // window exists before the first settle frame.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Assigned before settle so that the settle frames draw this activity.
        shown = activity;
        settle();
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** The intent of the next activity the app started. */
    protected static Intent nextStarted() {
        // getNextStartedActivity consumes what it returns, so each call yields the start after the
        // previous one.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }

    /** Launches the next activity the app started, which must be of type. */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent intent = nextStarted();
        // Checks the target class, so a test fails at the wrong screen instead of launching it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** The number of rows in a list. */
    protected static int count(Activity activity, int list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(list)).getAdapter();
        // A list whose adapter is not yet set counts as empty.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The row at position of a list, once the list shows it. */
    protected static View row(Activity activity, int list, int position) {
        RecyclerView view = activity.findViewById(list);
        waitUntil("row " + position, () -> {
            // While the row isn't bound, the list scrolls toward it, clamped to the last item.
            // Position 12 in a 5-item list scrolls to 4 and then waits until the timeout.
            if (view.isShown() && view.findViewHolderForAdapterPosition(position) == null) {
                view.scrollToPosition(Math.min(position, view.getAdapter().getItemCount() - 1));
            }
            // isShown requires every ancestor to be visible too, so a list still hidden behind a
            // spinner is waited for.
            return view.isShown() && view.findViewHolderForAdapterPosition(position) != null;
        });
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The count on the bowl icon of the screen's toolbar. */
    protected static String badge(Activity activity) throws Exception {
        MenuItem bowl = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_bowl);
        Drawable badge = ((LayerDrawable) bowl.getIcon()).findDrawableByLayerId(R.id.ic_badge);
        // Read by reflection from BadgeDrawable's private count field, because the drawable has no
        // getter. Renaming that field breaks this helper.
        Field count = badge.getClass().getDeclaredField("count");
        count.setAccessible(true);
        return (String) count.get(badge);
    }

    /** Swipes the row at position of a list to the left, as a finger does. */
    protected static void swipeLeft(Activity activity, int list, int position) {
        View row = row(activity, list, position);
        RecyclerView view = activity.findViewById(list);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        int[] base = new int[2];
        view.getLocationInWindow(base);
        // The coordinates are in the list's frame: the row's window position minus the list's,
        // starting 10 px inside the row's right edge at its vertical middle. A 400 px row at the
        // list's left edge starts at x 390.
        float x = at[0] - base[0] + row.getWidth() - 10;
        float y = at[1] - base[1] + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of a tenth of the row width each, with a frame before each one so animations
        // and touch handling run between events. The last move and the up event both end a full
        // row width left of the start.
        for (int step = 1; step <= 10; step++) {
            frame();
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, x - step * row.getWidth() / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x - row.getWidth(), y, 0));
        // Lets the swipe's animation finish and any request it triggered be answered.
        settle();
    }

    /** The message of the dialog shown last. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog shown", dialog);
        // android.R.id.message is the message view in AlertDialog's layout.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
