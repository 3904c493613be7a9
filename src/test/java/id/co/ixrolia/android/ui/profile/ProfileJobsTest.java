/*
 * Robolectric tests of the profile area that drive screens by view id and check each outcome
 * twice: on the screen, and in the server's record for BUDI as read through budi(). Every test
 * starts StandInServer and signs BUDI in before ProfileActivity is built, then stops the server
 * afterwards. Edits go from ProfileActivity to EditProfileActivity through a tap on tvEdit. The
 * picture test also installs MediaStoreStandIn as the media store, so the camera and gallery paths
 * can be played through without a device. Waits use waitUntil because the server's answers arrive
 * later than the taps that cause them.
 */
package id.co.ixrolia.android.ui.profile;

import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.BUDI;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.next;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.shown;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.signIn;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.startServer;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.data.StoragePreference;
import standin.server.Shop;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * Kept so that a test can pause and resume ProfileActivity, as the first test does to see the
     * saved values on the screen.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;

    @Before
    public void setUp() {
        // The order matters: the server must run and BUDI must be signed in before setup builds
        // the activity, because the first test reads the profile fields right after setup with no
        // wait.
        startServer();
        signIn(BUDI);
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = controller.get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Works for EditText fields too, since EditText is a TextView; an id missing from the screen
     * gives a null view and a NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Null when the field shows no error; the tests compare it with messages such as Required.
     */
    private static CharSequence error(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getError();
    }

    /**
     * Looked up afresh on each call, so an assertion sees the server's record as it stands after
     * the latest save.
     */
    private Shop.User budi() {
        return StandInServer.shop().user(BUDI);
    }

    @Test
    public void profileShowsTheUserWhoseNameAndPhoneAreEdited() {
        // These are BUDI's values on the server at the start of each test; editRefusesEmptyFields
        // relies on the first name being Budi.
        assertEquals("Budi Santoso", text(profile, R.id.tvName));
        assertEquals("budi@example.com", text(profile, R.id.tvEmail));
        assertEquals("081234567890", text(profile, R.id.tvPhoneNumber));

        profile.findViewById(R.id.tvEdit).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class).get();
        assertEquals("Budi Santoso", text(edit, R.id.etName));
        // A one-word name: the test expects the server to get firstName Budiman and an empty
        // lastName, as checked below.
        type(edit, R.id.etName, "Budiman");
        type(edit, R.id.etPhoneNumber, "0811000222");
        edit.findViewById(R.id.buttonSave).performClick();
        // The server record is read only once the edit screen is finishing, which the test takes
        // as the end of the save.
        waitUntil(edit::isFinishing);
        assertEquals("Budiman", budi().firstName);
        assertEquals("", budi().lastName);
        assertEquals("0811000222", budi().phone);

        // Pausing and resuming makes ProfileActivity show the record again; trim allows for a
        // space that may follow the first name when the last name is empty.
        controller.pause().resume();
        assertEquals("Budiman", text(profile, R.id.tvName).trim());
        assertEquals("0811000222", text(profile, R.id.tvPhoneNumber));
    }

    /**
     * The device's media store, which Android asks to scan the file that a camera is to write to
     * (for apps that target below Android 11): it keeps the file's path and hands the camera a
     * content address for it. It also tells the file behind a picked picture's address.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Static so that the test and the provider instance Robolectric creates share them:
         * scanned is filled when the app asks for the scan, and picked must be set by the test
         * before the gallery result is delivered.
         */
        static String scanned;
        static String picked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The arg is the path of the file the camera is to write, and the test later writes a
            // JPEG there to play the camera; the address handed back always names file 1, whatever
            // path was given.
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", 1));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Every query, whatever its address or projection, gets one row with only the DATA
            // column holding picked; if picked was never set, that row holds null.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picked});
            return cursor;
        }

        /**
         * The remaining operations do nothing: no type is known, insert gives null, and delete and
         * update report zero rows.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Taps the picture and then the way (0 camera, 1 gallery) in the dialog it offers. */
    private static void choosePicture(EditProfileActivity edit, int way) {
        // way is passed as both the position and the id of the list item; idling the main looper
        // then runs what the tap posted, so the started activity is in place when the caller reads
        // it.
        edit.findViewById(R.id.ivProfile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, way, way);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void writePicture(File file) throws Exception {
        // mkdirs, because the folder of the scanned camera path and the cache's DCIM folder need
        // not exist yet.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 ARGB bitmap compressed as JPEG at quality 90 gives a small picture file
            // for the app to read and upload.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void pictureFromTheCameraOrTheGalleryIsUploadedEachAfterItsPermission() throws Exception {
        profile.findViewById(R.id.tvEdit).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class).get();
        // Installed after the edit screen opens and before the camera is chosen, so the scan
        // request and the gallery lookup both reach MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Both permissions are granted up front, so choosing the camera starts it at once with
        // request 52 rather than asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choosePicture(edit, 0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(52, camera.requestCode);
        // Plays the camera: the picture is written to the path the app asked to scan, and the
        // result carries no Intent, so the app has to read the file it named itself.
        writePicture(new File(MediaStoreStandIn.scanned));
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The progress bar shows right after the result, while the upload runs; it is checked
        // hidden again once the picture is shown.
        assertTrue(shown(edit.findViewById(R.id.pbProfile)));

        ImageView picture = edit.findViewById(R.id.ivProfile);
        waitUntil(() -> shown(picture));
        // The server stores the picture under a name starting with uploads/profile/ and the user,
        // and the app keeps the same value in StoragePreference under user_picture.
        assertTrue(budi().picture.startsWith("uploads/profile/" + BUDI));
        assertEquals(budi().picture, StoragePreference.getInstance(edit).getString("user_picture"));
        assertFalse(shown(edit.findViewById(R.id.pbProfile)));
        // The rounded drawable can arrive after the view becomes visible, so it has its own wait.
        waitUntil(() -> picture.getDrawable() instanceof RoundedBitmapDrawable);

        // Saved so that the later steps can tell whether a new upload happened.
        String uploaded = budi().picture;
        // With reading storage denied, choosing the gallery must ask for the permission instead of
        // opening the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choosePicture(edit, 1);
        // the last screen started is the permission request (91), not the gallery (51)
        assertEquals(91, shadowOf(edit).getNextStartedActivityForResult().requestCode);
        // Nothing was uploaded while the permission was missing.
        assertEquals(uploaded, budi().picture);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choosePicture(edit, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(51, gallery.requestCode);
        // The picked file lies in the app's cache; its path is handed to MediaStoreStandIn before
        // the result arrives, because the app finds the file through that provider's query.
        File picked = new File(edit.getCacheDir(), "DCIM/picked.jpg");
        writePicture(picked);
        MediaStoreStandIn.picked = picked.getPath();
        // The 7 in the address has no meaning here: MediaStoreStandIn answers every query with
        // picked.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // The server keeps the new picture before it answers, so the app's stored one follows.
        waitUntil(() -> !uploaded.equals(budi().picture)
                && budi().picture.equals(StoragePreference.getInstance(edit).getString("user_picture")));
    }

    @Test
    public void editRefusesEmptyFields() {
        profile.findViewById(R.id.tvEdit).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class).get();
        // The test expects a lone space to count as empty, and both fields to be flagged in one
        // tap.
        type(edit, R.id.etName, " ");
        type(edit, R.id.etPhoneNumber, "");
        edit.findViewById(R.id.buttonSave).performClick();
        assertEquals("Required", error(edit, R.id.etName));
        assertEquals("Required", error(edit, R.id.etPhoneNumber));
        // The save button stays visible, the screen stays open and the server still holds Budi, so
        // nothing was saved.
        assertTrue(shown(edit.findViewById(R.id.buttonSave)));
        assertFalse(edit.isFinishing());
        assertEquals("Budi", budi().firstName);
    }

    @Test
    public void passwordIsChanged() {
        // tvChange reveals the llChangePassword panel, whose three fields the test fills next.
        profile.findViewById(R.id.tvChange).performClick();
        assertTrue(shown(profile.findViewById(R.id.llChangePassword)));
        // rahasia123 is BUDI's password on the server at the start, as the last test confirms.
        type(profile, R.id.etOldPassword, "rahasia123");
        type(profile, R.id.etNewPassword, "baru12345");
        type(profile, R.id.etConfirmNewPassword, "baru12345");
        profile.findViewById(R.id.tvChangePassword).performClick();
        // Success closes the panel, shows a toast, saves the new password on the server and clears
        // the old-password field.
        waitUntil(() -> !shown(profile.findViewById(R.id.llChangePassword)));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals("baru12345", budi().password);
        assertEquals("", text(profile, R.id.etOldPassword));
    }

    @Test
    public void passwordChecksRefuseBeforeTheServerAndItsRefusalIsShown() {
        profile.findViewById(R.id.tvChange).performClick();
        // Submitting with all three fields empty flags each one as Required.
        profile.findViewById(R.id.tvChangePassword).performClick();
        assertEquals("Required", error(profile, R.id.etOldPassword));
        assertEquals("Required", error(profile, R.id.etNewPassword));
        assertEquals("Required", error(profile, R.id.etConfirmNewPassword));

        type(profile, R.id.etOldPassword, "rahasia123");
        // abc has 3 characters, under the minimum of 6, and abd differs from it, so both rules
        // fail in one tap; the absence of any toast is how the test sees that the refusal came
        // before the server.
        type(profile, R.id.etNewPassword, "abc");
        type(profile, R.id.etConfirmNewPassword, "abd");
        profile.findViewById(R.id.tvChangePassword).performClick();
        assertEquals("Password must be at least 6 characters", error(profile, R.id.etNewPassword));
        assertEquals("Passwords do not match", error(profile, R.id.etConfirmNewPassword));
        assertNull(ShadowToast.getLatestToast());

        // Every local check passes this time, so only the server can refuse: the wrong old
        // password comes back as a toast, the panel stays open and the stored password is still
        // rahasia123.
        type(profile, R.id.etOldPassword, "salah999");
        type(profile, R.id.etNewPassword, "baru12345");
        type(profile, R.id.etConfirmNewPassword, "baru12345");
        profile.findViewById(R.id.tvChangePassword).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your old password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(profile.findViewById(R.id.llChangePassword)));
        assertEquals("rahasia123", budi().password);
    }
}
