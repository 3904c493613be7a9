/*
 * Loads the stored name, email and phone into the form, then runs two independent server flows.
 * Save validates the form, splits the full name into first and last name, and sends them with the
 * phone; only an accepted reply updates local storage and closes the screen. Tapping the picture
 * picks a camera or gallery image after permission checks, and onActivityResult turns the result
 * into a file address in uri for updateProfilePicture to upload as multipart. The isUploading flag
 * ties the two flows together, because Save is refused while a picture upload is in progress.
 */
package id.co.ixrolia.android.ui.profile;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.model.request.UpdateProfilePictureResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.LogUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the name and phone shown from stored profile values, and uploads a new profile picture
 * from the camera or the gallery. Accepted changes are written back to
 * StoragePreference so other screens see them.
 */
public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private ImageView ivProfile;
    private EditText etName, etPhoneNumber;
    private Button buttonSave;
    private ProgressBar pbSaveProfile;
    private ProgressBar pbProfile;
    /**
     * True from the start of a picture upload until its reply or failure arrives; Save checks it
     * so the profile isn't submitted mid-upload.
     */
    private boolean isUploading = false;
    /**
     * Address of the picture last chosen. onActivityResult sets it just before
     * updateProfilePicture reads it, and it is reused to show the picture once the upload is
     * accepted.
     */
    private Uri uri = null;
    /**
     * Set when the camera is launched and read back when request code 52 returns.
     */
    private File cameraFile;

    private final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);

        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        etName = (EditText) findViewById(R.id.etName);
        etPhoneNumber = (EditText) findViewById(R.id.etPhoneNumber);
        EditText etEmail = (EditText) findViewById(R.id.etEmail);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // First and last name are shown joined by the full_name format, and Save splits the edited
        // text back into the two parts.
        etName.setText(getString(R.string.full_name,
                StoragePreference.getInstance(context).getString("user_name"),
                StoragePreference.getInstance(context).getString("user_last_name")));
        // The email field is only filled here; Save never reads it, so email isn't sent.
        etEmail.setText(StoragePreference.getInstance(context).getString("user_email"));
        etPhoneNumber.setText(StoragePreference.getInstance(context).getString("user_phone_number"));

        pbSaveProfile = (ProgressBar) findViewById(R.id.pbSaveProfile);
        buttonSave = (Button) findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(this);
        ivProfile = (ImageView) findViewById(R.id.ivProfile);
        pbProfile = (ProgressBar) findViewById(R.id.pbProfile);
        ivProfile.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the screen without setting a result or saving edits.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        // The toolbar's up arrow acts like Back; other items return false so the framework's
        // default handling applies.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;

        }
        return returnValue;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonSave:

                String fullName = etName.getText().toString().trim();
                String phoneNumber = etPhoneNumber.getText().toString().trim();

                // Each check runs even after an earlier one fails, so every empty field gets its
                // own error mark in one tap.
                boolean isNextProcess = true;

                if (fullName.equals("")) {
                    isNextProcess = false;
                    etName.setError(getString(R.string.required));
                }

                if (phoneNumber.equals("")) {
                    isNextProcess = false;
                    etPhoneNumber.setError(getString(R.string.required));
                }

                if (isUploading) {
                    isNextProcess = false;
                    // An upload in progress blocks the save with a toast instead of queuing it.
                    Toast.makeText(context, getString(R.string.edit_profile_toast_upload_image), Toast.LENGTH_SHORT).show();
                }


                if (isNextProcess) {
                    // The last word becomes the last name and all earlier words the first name.
                    // For example "A B C" gives first "A B" and last "C". A run of spaces counts
                    // as one.
                    String[] fullNameSplit = fullName.split(" +");
                    // fullName is trimmed and non-empty here, so the split has no leading empty
                    // piece and length is at least 1.
                    int length = fullNameSplit.length;
                    String firstName = "";
                    String lastName;

                    // Joins every word but the last with single spaces. With one word the loop
                    // doesn't run and firstName stays empty until the branch below.
                    for (int i = 0; i < length - 1; i++) {
                        if (!firstName.equals(""))
                            firstName += " ";
                        firstName += fullNameSplit[i];
                    }

                    // A single word is the first name, and the last name is sent empty.
                    if (length == 1) {
                        firstName = fullNameSplit[0];
                        lastName = "";
                    } else
                        lastName = fullNameSplit[length - 1];
                    updateProfile(firstName, lastName, phoneNumber);
                }
                break;

            case R.id.ivProfile:
                // Each way asks for its permissions first. While one is missing, the tap only
                // requests it, and the user taps again once it is granted.
                String[] ways = {getString(R.string.edit_profile_picture_camera), getString(R.string.edit_profile_picture_gallery)};
                // Shows the two picture sources as a list; tapping one closes the dialog and runs
                // that choice.
                new AlertDialog.Builder(context)
                        .setItems(ways, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Index 0 is the camera entry, following the order of the ways
                                // array. The && stops at the first missing permission, so write
                                // storage is checked only once the camera is granted.
                                if (which == 0) {
                                    if (accessCamera() && accessWriteStorage())
                                        choosePhotoFromCamera();
                                } else if (accessStorage()) {
                                    choosePhotoFromGallery();
                                }
                            }
                        })
                        .show();
                break;
        }
    }

    /* Check Permission -> View Image in Gallery */
    private boolean accessStorage() {
        // Returns true only when read access is already granted. Otherwise it asks with code 91,
        // unless the system says a rationale should be shown, in which case it returns false
        // without asking.
        boolean access = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                String[] perm = {Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, perm, 91);
            }
        } else {
            access = true;
        }
        return access;
    }

    /**
     * Same pattern as accessStorage, for the camera, with request code 93.
     */
    private boolean accessCamera() {
        boolean access = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                String[] perm = {Manifest.permission.CAMERA};
                ActivityCompat.requestPermissions(this, perm, 93);
            }
        } else {
            access = true;
        }
        return access;
    }

    /**
     * The capture is written to a fixed file in external storage, so each new photo replaces the
     * previous one. The result comes back under code 52.
     */
    private void choosePhotoFromCamera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraFile = new File(Environment.getExternalStorageDirectory(), "user_profile.jpg");
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        String pickTitle = "Pilih Gambar";
        Intent chooserIntent = Intent.createChooser(takePhotoIntent, pickTitle);
        // The same capture intent is also passed as an initial intent, in addition to being the
        // chooser's target.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{takePhotoIntent});
        startActivityForResult(chooserIntent, 52);
    }

    /**
     * Opens the image picker on the shared media store; its result comes back under code 51.
     */
    private void choosePhotoFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, 51);
    }

    /**
     * Same pattern as accessStorage, for writing storage, which the camera needs to save to
     * external storage; request code 92.
     */
    private boolean accessWriteStorage() {
        boolean access = false;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String[] perm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, perm, 92);
            }
        } else {
            access = true;
        }
        return access;
    }

    /**
     * Turns either picker result into a file address and starts the upload. A cancelled pick or an
     * unknown code leaves filePath null, so nothing is uploaded and the previous uri stays.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        Uri filePath = null;

        switch (requestCode) {
            case 51: {
                if (resultCode == RESULT_OK) {
                    filePath = imageReturnedIntent.getData();
                    // A media-store address is turned into the picked picture's file.
                    if (filePath != null && ContentResolver.SCHEME_CONTENT.equals(filePath.getScheme())) {
                        // Asks the media store for the picture's DATA column, its path on disk. If
                        // the cursor is empty or the path is null, filePath keeps the content
                        // address.
                        Cursor cursor = getContentResolver().query(filePath, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst() && cursor.getString(0) != null)
                                filePath = Uri.fromFile(new File(cursor.getString(0)));
                            cursor.close();
                        }
                    }
                    // Shows a toast only when a confirmed pick returned no data address.
                    if (filePath == null)
                        Toast.makeText(this, getString(R.string.edit_profile_toast_failed_select_picture), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 52: {
                if (resultCode == RESULT_OK) {
                    // No intent data is read for the camera; the photo is at the file chosen
                    // before launch.
                    filePath = Uri.fromFile(cameraFile);
                    if (filePath == null)
                        Toast.makeText(this, getString(R.string.edit_profile_toast_failed_take_picture), Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

        if (filePath != null) {
            // Stored before the upload starts, because updateProfilePicture reads it from the
            // field and reuses it on success.
            uri = filePath;
            updateProfilePicture();
        }
    }

    /**
     * Hides Save behind a progress bar while the request runs. Success finishes the screen; every
     * other outcome restores the button and shows a toast.
     */
    private void updateProfile(final String firstName, final String lastName, final String phoneNumber) {
        pbSaveProfile.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the button's space, so the layout doesn't jump while the bar shows.
        buttonSave.setVisibility(View.INVISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // timestamp is the same fixed value sent by the address and picture requests.
        params.put("uuid", StoragePreference.getInstance(EditProfileActivity.this).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(EditProfileActivity.this).getString("user_token"));
        params.put("first_name", firstName);
        params.put("last_name", lastName);
        params.put("phone", phoneNumber);
        // keep the user token out of the log
        HashMap<String, String> logParams = new HashMap<>(params);
        logParams.remove("token");
        LogUtil.d(TAG, "Params update profile : " + logParams.toString());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.updateProfile(params);
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();
                    // A 2xx reply counts only if its message is exactly "success"; any other
                    // message is shown as sent.
                    if (standardResponse.getMessage().equals("success")) {
                        pbSaveProfile.setVisibility(View.GONE);
                        buttonSave.setVisibility(View.VISIBLE);

                        // Local values are written only after the server accepts them, so the
                        // stored profile changes only with an accepted update.
                        StoragePreference.getInstance(context).storeString("user_phone_number", phoneNumber);
                        StoragePreference.getInstance(context).storeString("user_name", firstName);
                        StoragePreference.getInstance(context).storeString("user_last_name", lastName);
                        // finish() sets no result; the saved values are passed on only through
                        // StoragePreference.
                        finish();
                    } else {
                        Toast.makeText(EditProfileActivity.this, standardResponse.getMessage(), Toast.LENGTH_LONG).show();
                        pbSaveProfile.setVisibility(View.GONE);
                        buttonSave.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(EditProfileActivity.this, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    pbSaveProfile.setVisibility(View.GONE);
                    buttonSave.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                Toast.makeText(EditProfileActivity.this, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                pbSaveProfile.setVisibility(View.GONE);
                buttonSave.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Uploads the file at uri with the user's uuid, token and timestamp as text parts. The image
     * stays hidden behind a spinner until a reply arrives. On success it is drawn from the local
     * file, and the server's returned data is stored as user_picture.
     */
    private void updateProfilePicture() {
        isUploading = true;
        pbProfile.setVisibility(View.VISIBLE);
        // GONE removes the image while the spinner stands in its place.
        ivProfile.setVisibility(View.GONE);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // uri.getPath() is treated as a path on disk, as it is for file-scheme addresses.
        File file = new File(uri.getPath());

        // create RequestBody instance from file
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("image/*"), file);


        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("picture", file.getName(), requestFile);

        // add another part within the multipart request
        RequestBody uuid =
                RequestBody.create(MediaType.parse("text/plain"), StoragePreference.getInstance(context).getString("user_uuid"));
        RequestBody token =
                RequestBody.create(MediaType.parse("text/plain"), StoragePreference.getInstance(context).getString("user_token"));
        // uuid, timestamp and token are all RequestBody and are passed by position with the
        // picture part, so their order must match the declared parameters of updateProfilePicture.
        RequestBody timestamp =
                RequestBody.create(MediaType.parse("text/plain"), "123");


        // finally, execute the request
        Call<UpdateProfilePictureResponse> call = apiService.updateProfilePicture(uuid, timestamp, token, body);

        call.enqueue(new Callback<UpdateProfilePictureResponse>() {
            @Override
            public void onResponse(Call<UpdateProfilePictureResponse> call, Response<UpdateProfilePictureResponse> response) {
                if(response.isSuccessful()) {
                    UpdateProfilePictureResponse updateProfilePictureResponse = response.body();
                    if(updateProfilePictureResponse.getMessage().equals("success")) {
                        pbProfile.setVisibility(View.GONE);
                        ivProfile.setVisibility(View.VISIBLE);

                        // Caching is turned off so a new photo saved under the same camera file
                        // name is read again rather than served from cache.
                        Glide.with(context)
                                .load(uri)
                                .asBitmap()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .skipMemoryCache(true)
                                .placeholder(android.R.drawable.sym_def_app_icon)
                                .error(android.R.drawable.sym_def_app_icon)
                                .into(new BitmapImageViewTarget(ivProfile) {
                                    @Override
                                    protected void setResource(Bitmap resource) {
                                        // Wraps the loaded bitmap in a circular drawable instead
                                        // of the plain bitmap the target would set.
                                        RoundedBitmapDrawable circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                        circularBitmapDrawable.setCircular(true);
                                        ivProfile.setImageDrawable(circularBitmapDrawable);
                                    }
                                });

                        // The stored picture comes from the server's reply data, not from the
                        // local file.
                        StoragePreference.getInstance(context).storeString("user_picture", updateProfilePictureResponse.getData());
                    } else {
                        pbProfile.setVisibility(View.GONE);
                        ivProfile.setVisibility(View.VISIBLE);

                        Toast.makeText(EditProfileActivity.this, updateProfilePictureResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    pbProfile.setVisibility(View.GONE);
                    ivProfile.setVisibility(View.VISIBLE);

                    Toast.makeText(EditProfileActivity.this, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Cleared after every reply branch, as in onFailure, so Save works again whatever
                // the outcome.
                isUploading = false;
            }

            @Override
            public void onFailure(Call<UpdateProfilePictureResponse> call, Throwable t) {
                // A network failure brings the image view back, and it still shows what it had
                // before the upload.
                pbProfile.setVisibility(View.GONE);
                ivProfile.setVisibility(View.VISIBLE);

                Toast.makeText(EditProfileActivity.this, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                isUploading = false;
            }
        });
    }
}
