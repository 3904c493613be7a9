/*
 * Walks the app from its launch intent. Each round builds and sets up the activity named by the
 * current intent and runs 2 s of frames so server replies arrive. It then saves the window as a
 * numbered PNG and follows the next start the application recorded. The walk stops when nothing
 * more was started, or after 20 screens, and prints the path. NATIVE graphics mode makes the saved
 * bitmaps hold real pixels. shown is never set here, so settle advances the looper without drawing
 * between frames.
 */
package id.co.ixrolia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (see README): launches the manifest's launcher activity against the stand-in
 * server, then each activity the app starts from there, saves a picture of every screen under
 * target/screens/ and prints the activities reached. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        // The same intent a home-screen launcher uses, taken from the manifest. It is null when
        // there is no launcher activity, and then the loop never runs.
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        List<String> reached = new ArrayList<>();
        // The 20-screen cap keeps screens that start one another from looping forever.
        while (intent != null && reached.size() < 20) {
            // The activity class is loaded from the intent's explicit component name. Implicit
            // intents have no component and cannot be followed here.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle(2000);
            // Numbered from 1 in the order reached, e.g. "1-SplashActivity", so the files sort in
            // walk order.
            String name = (reached.size() + 1) + "-" + type.getSimpleName();
            reached.add(type.getSimpleName());
            save(activity.getWindow().getDecorView(), new File(dir, name + ".png"));
            // Takes the oldest recorded start. Any further starts stay queued and are taken in
            // later rounds.
            intent = shadowOf(app()).getNextStartedActivity();
        }
        System.out.println("Activities reached: " + String.join(" -> ", reached)
                + " (screens in " + dir.getPath() + ")");
    }

    public static void save(View view, File file) throws Exception {
        // At least 1x1, because createBitmap rejects zero sizes and a window that was never laid
        // out has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
