/*
 * Collects a gender and an age bracket after sign-up and sends them to the server before the main
 * screen opens. onCreate marks registration as in progress in StoragePreference, wires the
 * continue button and makes the six age buttons exclusive. onClick checks that both choices are
 * made, and only then calls additionalInformation, which posts them with the stored user id and
 * token. On a "success" answer the returned token and uuid replace the stored ones, the login and
 * registration flags are updated, and MainActivity starts with the checkout flag passed through.
 */
package id.co.ixrolia.android.ui.authentication;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Toast;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.request.LoginResponse;
import id.co.ixrolia.android.model.request.User;
import id.co.ixrolia.android.ui.main.MainActivity;
import id.co.ixrolia.android.util.ErrorUtils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioButton radioGenderMale;
    private RadioButton radioGenderFemale;
    private RadioButton radioAge18;
    private RadioButton radioAge25;
    private RadioButton radioAge35;
    private RadioButton radioAge45;
    private RadioButton radioAge55;
    private RadioButton radioAge65;
    private Button buttonContinue;

    private Context context;
    /**
     * True when the launching intent carried "checkout" as true, false otherwise; it is handed on
     * unchanged to MainActivity after a successful submit.
     */
    private boolean isFromCheckOut;

    private ProgressBar progressContinue;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        // This flag stays true in storage until additionalInformation receives a "success" answer
        // and sets it to false.
        StoragePreference.getInstance(context).storeBoolean("is_registration", true);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
        }

        isFromCheckOut = getIntent().getBooleanExtra("checkout", false);

        buttonContinue = (Button) findViewById(R.id.buttonContinue);
        progressContinue = (ProgressBar) findViewById(R.id.progressContinue);

        buttonContinue.setOnClickListener(this);


        radioGenderMale = (RadioButton) findViewById(R.id.radioGenderMale);
        radioGenderFemale = (RadioButton) findViewById(R.id.radioGenderFemale);
        radioAge18 = (RadioButton) findViewById(R.id.radioAge18);
        radioAge25= (RadioButton) findViewById(R.id.radioAge25);
        radioAge35 = (RadioButton) findViewById(R.id.radioAge35);
        radioAge45 = (RadioButton) findViewById(R.id.radioAge45);
        radioAge55 = (RadioButton) findViewById(R.id.radioAge55);
        radioAge65 = (RadioButton) findViewById(R.id.radioAge65);

        // Each age listener unchecks the other five when its own button becomes checked, so at
        // most one age is selected. Those unchecks fire the other listeners with isChecked false,
        // and those listeners do nothing, so the calls do not loop.
        radioAge18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge25.setChecked(false);
                    radioAge35.setChecked(false);
                    radioAge45.setChecked(false);
                    radioAge55.setChecked(false);
                    radioAge65.setChecked(false);
                }
            }
        });

        radioAge25.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge18.setChecked(false);
                    radioAge35.setChecked(false);
                    radioAge45.setChecked(false);
                    radioAge55.setChecked(false);
                    radioAge65.setChecked(false);
                }
            }
        });

        radioAge35.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge18.setChecked(false);
                    radioAge25.setChecked(false);
                    radioAge45.setChecked(false);
                    radioAge55.setChecked(false);
                    radioAge65.setChecked(false);
                }
            }
        });

        radioAge45.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge18.setChecked(false);
                    radioAge25.setChecked(false);
                    radioAge35.setChecked(false);
                    radioAge55.setChecked(false);
                    radioAge65.setChecked(false);
                }
            }
        });

        radioAge55.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge18.setChecked(false);
                    radioAge25.setChecked(false);
                    radioAge35.setChecked(false);
                    radioAge45.setChecked(false);
                    radioAge65.setChecked(false);
                }
            }
        });

        radioAge65.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    radioAge18.setChecked(false);
                    radioAge25.setChecked(false);
                    radioAge35.setChecked(false);
                    radioAge45.setChecked(false);
                    radioAge55.setChecked(false);
                }
            }
        });



    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only buttonContinue registers this activity as its click listener, so that id is the
        // only case handled.
        switch (viewId){
            case R.id.buttonContinue:
                // Both checks always run, so a tap with neither choice made shows two toasts; the
                // request goes out only when both checks pass.
                boolean proses = true;
                if (!radioGenderFemale.isChecked()&&!radioGenderMale.isChecked()){
                    proses = false;
                    Toast.makeText(this, getString(R.string.activity_register_toast_select_gender), Toast.LENGTH_SHORT).show();
                }
                // Any one of the six age buttons being checked passes the age check.
                if (radioAge18.isChecked()||radioAge25.isChecked()||radioAge35.isChecked()||
                        radioAge45.isChecked()||radioAge55.isChecked()||radioAge65.isChecked()){

                }else{
                    proses = false;
                    Toast.makeText(this, getString(R.string.activity_register_toast_select_age), Toast.LENGTH_SHORT).show();
                }
                if (proses){
                    additionalInformation();
                }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Because super is not called, the back key never closes this screen and only shows this
        // toast.
        Toast.makeText(this, getString(R.string.register_cancel), Toast.LENGTH_SHORT).show();
    }

    private void additionalInformation(){
        // The button is hidden while the request is in flight so it cannot be tapped again, and
        // both callbacks show it again and hide the progress bar.
        progressContinue.setVisibility(View.VISIBLE);
        buttonContinue.setVisibility(View.GONE);

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));
        String gender;
        // onClick already required one gender button to be checked, so the else branch means the
        // male button: female sends "P" and male sends "L".
        if (radioGenderFemale.isChecked()){
            gender = "P";
        }else{
            gender = "L";
        }


        String age;
        // The age buttons map in order to "1" through "6". The else branch is reached only with
        // radioAge65 checked, because onClick required one age choice.
        if (radioAge18.isChecked()){
            age = "1";
        }else if (radioAge25.isChecked()){
            age = "2";
        }else if (radioAge35.isChecked()){
            age = "3";
        }else if (radioAge45.isChecked()){
            age = "4";
        }else if (radioAge55.isChecked()){
            age = "5";
        }else {
            age = "6";
        }

        params.put("gender", gender);
        params.put("age", age);
        params.put("timestamp", "123");

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginResponse> call = apiService.additionalInformation(params);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                progressContinue.setVisibility(View.GONE);
                buttonContinue.setVisibility(View.VISIBLE);

                if (response.isSuccessful()){
                    LoginResponse loginResponse = response.body();
                    // Only the message "success" counts as done; any other message in a 2xx answer
                    // is shown as a toast and the user stays on this screen.
                    if (loginResponse.getMessage().equals("success")){
                        User user = loginResponse.getData();

                        StoragePreference.getInstance(RegisterActivity.this).storeBoolean("is_login", true);
                        // The returned verify token and uuid overwrite the values sent in this
                        // request, so later calls use the server's values.
                        StoragePreference.getInstance(RegisterActivity.this).storeString("user_token", user.getVerifyToken());
                        StoragePreference.getInstance(RegisterActivity.this).storeString("user_uuid", user.getUuid());
                        StoragePreference.getInstance(RegisterActivity.this).storeBoolean("is_registration", false);

                        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
                        // The checkout flag read in onCreate is forwarded so MainActivity receives
                        // the same value this screen was opened with.
                        intent.putExtra("checkout", isFromCheckOut);
                        startActivity(intent);
                        // finish removes this screen from the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }else{
                        Toast.makeText(RegisterActivity.this, loginResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A non-2xx answer is reported with the message that ErrorUtils parses out of
                    // the response.
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // A network or conversion failure is turned into toast text by
                // ErrorUtils.parseRetrofitFailure.
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                progressContinue.setVisibility(View.GONE);
                buttonContinue.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy applies the fonts that library is set up with
        // to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
