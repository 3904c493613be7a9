/*
 * Shows a form for creating a new delivery address or editing one passed in through the intent,
 * and posts it to the server. onCreate wires the views and starts a three-level cascade.
 * getProvince fills the province spinner; picking a province calls getCity, and picking a city
 * calls getDistrict. Each level's server response is written into Realm, then read back sorted by
 * name to build the spinner, so a network failure still shows whatever is cached. The chosen
 * Province, City and District fields and the static latLng are checked when the add button is
 * pressed, and addAddress then sends either an add or an edit request. The location arrives
 * through public static fields that other screens can write; onResume and the touch handler read
 * them.
 */
package id.co.ixrolia.android.ui.checkout;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.model.realm.AddressModel;
import id.co.ixrolia.android.model.realm.City;
import id.co.ixrolia.android.model.realm.District;
import id.co.ixrolia.android.model.realm.Province;
import id.co.ixrolia.android.model.request.CityResponse;
import id.co.ixrolia.android.model.request.DistrictResponse;
import id.co.ixrolia.android.model.request.ProvinceResponse;
import id.co.ixrolia.android.model.request.StandardResponse;
import id.co.ixrolia.android.util.ErrorUtils;
import id.co.ixrolia.android.util.Helper;
import id.co.ixrolia.android.util.LogUtil;
import id.co.ixrolia.android.util.ViewUtil;

import io.realm.Realm;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens to both clicks and touches. The pick-location button and the add button go through
 * onClick; the address field goes through onTouch, so a tap on it can open the place picker.
 */
public class AddAddressActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Built from the runtime class name and used only as the log tag for LogUtil calls.
     */
    private final String TAG = getClass().getName();
    private Context context;
    /**
     * Default Realm instance opened in onCreate. The network callbacks use it both to write the
     * province, city and district lists and to query them back.
     */
    private Realm realm;
    private EditText editAddress;
    private Spinner spProvince, spCity, spDistrict;
    private ProgressBar pbAddAddress;
    private EditText editPostalCode;
    private Button buttonAdd;
    private Spinner spinnerBuildingType;

    /**
     * Parallel to the spinner entries. Index 0 holds "" for the "Please Select" placeholder, and
     * index i + 1 holds the id of list item i. addAddress indexes these arrays directly with each
     * spinner's selected position, so spinner position 3 maps to the third item of the sorted
     * list.
     */
    private String[] provinceId;
    private String[] citiesId;
    private String[] districtsId;

    /**
     * Non-null means edit mode. It fills the form in setData, drives the preselection by name in
     * every list callback, and makes addAddress call the edit endpoint with its id.
     */
    private AddressModel addressEdit = null;

    /**
     * Each field is set only from a spinner listener and is cleared whenever a higher level
     * changes. onClick refuses to submit while any of them is null.
     */
    private Province selectedProvince;
    private City selectedCity;
    private District selectedDistrict;

    /**
     * Static, so it outlives this activity and can be set by other screens. Null means no location
     * has been chosen yet. The add button refuses to submit in that case, and touching the address
     * field opens the picker only while it is null.
     */
    public static LatLng latLng = null;
    /**
     * One-shot flag read in onResume. When it is set, the static address text replaces the address
     * field once and the flag is cleared.
     */
    public static boolean isFromSearch = false;
    public static String address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        Button buttonPickUpLocation = findViewById(R.id.buttonPickUpLocation);
        editAddress = findViewById(R.id.editAddress);
        spProvince = findViewById(R.id.spProvince);
        spCity = findViewById(R.id.spCity);
        spDistrict = findViewById(R.id.spDistrict);
        pbAddAddress = findViewById(R.id.pbAddAddress);
        editPostalCode = findViewById(R.id.editPostalCode);
        buttonAdd = findViewById(R.id.buttonAdd);
        spinnerBuildingType = findViewById(R.id.spinnerBuildingType);

        // The first entry of the building-type array acts as the unselected state; onClick rejects
        // position 0.
        AddressItemAdapter buildingTypeAdapter = new AddressItemAdapter(context,
                getResources().getStringArray(R.array.dialog_add_address_option_building_type));
        spinnerBuildingType.setAdapter(buildingTypeAdapter);

        realm = Realm.getDefaultInstance();

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        editAddress.setOnTouchListener(this);
        buttonPickUpLocation.setOnClickListener(this);
        buttonAdd.setOnClickListener(this);

        // The edited address arrives as a Parcelable extra under the key "address". Without extras
        // the screen runs in add mode.
        if (getIntent().getExtras() != null)
            addressEdit = getIntent().getExtras().getParcelable("address");

        // A new address starts with no location. An edited one takes its own in setData.
        latLng = null;
        if (addressEdit != null)
            setData();

        ViewUtil.hideKeyboard(this);

        // Starts the province, city, district cascade. In edit mode each level preselects the
        // saved name, which then triggers the next level.
        getProvince();

        // Both permission checks run at startup and may show the system dialog. Their boolean
        // results are not used here, and the screen continues without waiting for an answer.
        accessLocation();
        accessCourseLocation();
    }

    /**
     * Province, city and district are not set here, because their spinners only fill once the
     * network callbacks run. Those callbacks match them by name instead. The building-type
     * position is used as the stored address type, the same scale that addAddress sends. If either
     * coordinate string is empty, latLng becomes (0, 0). That value is still non-null, so
     * validation passes and touching the address field no longer opens the picker.
     */
    private void setData() {
        spinnerBuildingType.setSelection(addressEdit.getAddressType());
        editAddress.setText(addressEdit.getAddress());
        editPostalCode.setText(addressEdit.getPostalCode());
        if(!addressEdit.getLat().equals("") && !addressEdit.getLon().equals("")){
            latLng = new LatLng(Double.valueOf(addressEdit.getLat()), Double.valueOf(addressEdit.getLon()));
        }else {
            latLng = new LatLng(0d, 0d);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen without setting a result; a saved address is reported only through the
        // server call.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow is routed through onBackPressed, so it behaves exactly like the
        // back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Asks for coarse location, then opens the picker at once whether or not permission is
            // granted.
            case R.id.buttonPickUpLocation:
                accessCourseLocation();
                startActivity(new Intent(this, PlacePickerActivity.class));
                break;

            case R.id.buttonAdd:
                // The text and building-type checks are independent, so several errors can show
                // together. The province, city, district and location checks form an else-if
                // chain, so only the first missing one is reported. For example, with a province
                // chosen but no city, only the city toast appears and the location is not checked.
                boolean nextProcess = true;

                if (Helper.isEmptyEditor(editAddress)) {
                    nextProcess = false;
                    this.editAddress.setError(getString(R.string.dialog_add_address_warning_empty_address));
                }

                if (Helper.isEmptyEditor(editPostalCode)) {
                    nextProcess = false;
                    this.editPostalCode.setError(getString(R.string.dialog_add_address_warning_empty_postal_code));
                }

                if (spinnerBuildingType.getSelectedItemPosition() == 0) {
                    nextProcess = false;
                    Toast.makeText(this, getString(R.string.dialog_add_address_warning_building_not_selected), Toast.LENGTH_SHORT).show();
                }

                if (selectedProvince == null) {
                    nextProcess = false;
                    Toast.makeText(this, getString(R.string.dialog_add_address_warning_province_not_selected), Toast.LENGTH_SHORT).show();
                } else if (selectedCity == null) {
                    nextProcess = false;
                    Toast.makeText(this, getString(R.string.dialog_add_address_warning_city_not_selected), Toast.LENGTH_SHORT).show();
                } else if (selectedDistrict == null) {
                    nextProcess = false;
                    Toast.makeText(this, getString(R.string.dialog_add_address_warning_district_not_selected), Toast.LENGTH_SHORT).show();
                } else if (latLng == null) {
                    nextProcess = false;
                    Toast.makeText(this, getString(R.string.warning_select_address), Toast.LENGTH_SHORT).show();
                }

                // Only a fully valid form reaches addAddress, which relies on the id arrays and
                // latLng being populated.
                if (nextProcess) addAddress();
                break;
        }
    }

    /**
     * Loads provinces from the server into Realm, then builds the spinner from the cache. The
     * cache is read on success, on an error response and on failure alike.
     */
    private void getProvince() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ProvinceResponse> call = apiService.getProvince();
        call.enqueue(new Callback<ProvinceResponse>() {
            @Override
            public void onResponse(@NonNull Call<ProvinceResponse> call, @NonNull Response<ProvinceResponse> response) {
                if (response.isSuccessful()) {
                    ProvinceResponse provinceResponse = response.body();
                    // The body's message must equal "success" exactly before the data is stored.
                    // Any other message leaves the cache untouched and shows no toast.
                    if (provinceResponse.getMessage().equals("success")) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(provinceResponse.getData());
                        realm.commitTransaction();
                    }
                } else {
                    try {
                        // Tries to parse the error body as a StandardResponse to show the server's
                        // message. If parsing throws, the HTTP reason phrase is shown instead.
                        Converter<ResponseBody, StandardResponse> converter = ApiClient.retrofit.responseBodyConverter(StandardResponse.class, new Annotation[0]);
                        StandardResponse errorResponse = converter.convert(response.errorBody());
                        Toast.makeText(context, errorResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Toast.makeText(context, response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                // Read from Realm even after an error, so a previously cached list still appears.
                // Sorting is by the stored mName field, which fixes the order the id arrays and
                // the listener index rely on.
                final List<Province> provinceList = realm.where(Province.class).findAllSorted("mName");
                int numProvince = provinceList.size();

                // With an empty cache no adapter is set, so the spinner stays empty and
                // selectedProvince stays null.
                if (numProvince > 0) {
                    // One slot longer than the list, for the placeholder. For example, 34 cached
                    // provinces give 35 spinner entries and 35 ids.
                    String[] provinces = new String[numProvince + 1];
                    provinceId = new String[numProvince + 1];
                    provinceId[0] = "";
                    provinces[0] = "Please Select";
                    int selectedPosition = 0;

                    for (int i = 0; i < numProvince; i++) {
                        provinceId[i + 1] = provinceList.get(i).getId();
                        provinces[i + 1] = provinceList.get(i).getName();

                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null) {
                            LogUtil.d(TAG, provinceList.get(i).getName().trim().toUpperCase() + " == " + addressEdit.getProvince().trim().toUpperCase());
                            // Matches the saved province by trimmed, upper-cased name rather than
                            // id. If several names match, the last one wins. With no match the
                            // position stays 0, the placeholder.
                            if (provinceList.get(i).getName().trim().toUpperCase().equals(addressEdit.getProvince().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        }
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter provinceArrayAdapter = new AddressItemAdapter(context, provinces);
                    spProvince.setAdapter(provinceArrayAdapter);

                    spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Hides and clears the lower levels before fetching new cities, so a
                            // city or district from the previously chosen province cannot be
                            // submitted.
                            spCity.setVisibility(View.GONE);
                            selectedCity = null;
                            spDistrict.setVisibility(View.GONE);
                            selectedDistrict = null;

                            // Position 0 is the placeholder. Real items are offset by one, so
                            // position 5 selects provinceList.get(4).
                            if (position > 0) {
                                selectedProvince = provinceList.get(position - 1);
                                getCity(selectedProvince.getId());
                            } else {
                                selectedProvince = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Applied after the listener is attached. In edit mode the preselected
                    // province then runs the listener and starts getCity.
                    spProvince.setSelection(selectedPosition);
                }
                // With no province cached, the spinner holds only the placeholder; asking again at
                // once would get the same answer, so the screen is opened again to retry.
            }

            @Override
            public void onFailure(@NonNull Call<ProvinceResponse> call, @NonNull Throwable t) {
                // Shows the throwable's message, then builds the spinner from whatever provinces
                // are already cached, the same way onResponse does.
                Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();

                final List<Province> provinceList = realm.where(Province.class).findAllSorted("mName");
                int numProvince = provinceList.size();

                if (numProvince > 0) {
                    String[] provinces = new String[numProvince + 1];
                    provinceId = new String[numProvince + 1];
                    provinceId[0] = "";
                    provinces[0] = "Please Select";
                    int selectedPosition = 0;

                    for (int i = 0; i < numProvince; i++) {
                        provinceId[i + 1] = provinceList.get(i).getId();
                        provinces[i + 1] = provinceList.get(i).getName();
                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null)
                            if (provinceList.get(i).getName().trim().toUpperCase().equals(addressEdit.getProvince().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter provinceArrayAdapter = new AddressItemAdapter(context, provinces);
                    spProvince.setAdapter(provinceArrayAdapter);
                    spProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            spCity.setVisibility(View.GONE);
                            selectedCity = null;
                            spDistrict.setVisibility(View.GONE);
                            selectedDistrict = null;
                            if (position > 0) {
                                selectedProvince = provinceList.get(position - 1);
                                getCity(selectedProvince.getId());
                            } else {
                                selectedProvince = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    spProvince.setSelection(selectedPosition);
                }
            }
        });
    }

    /**
     * Fetches the cities for one province into Realm, then shows the cached cities whose
     * mProvinceId matches. A non-success message or server error is kept in message and shown only
     * if the filtered cache is empty.
     */
    private void getCity(final String provinceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("province_id", provinceId);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<CityResponse> call = apiService.getCity(params);

        call.enqueue(new Callback<CityResponse>() {
            @Override
            public void onResponse(@NonNull Call<CityResponse> call, @NonNull Response<CityResponse> response) {
                // Stays empty after a successful "success" reply. An empty cache after that shows
                // an empty toast.
                String message = "";
                if (response.isSuccessful()) {
                    CityResponse cityResponse = response.body();
                    if (cityResponse.getMessage().equals("success")) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(cityResponse.getData());
                        realm.commitTransaction();
                    } else {
                        message = cityResponse.getMessage();
                    }
                } else {
                    try {
                        Converter<ResponseBody, StandardResponse> converter = ApiClient.retrofit.responseBodyConverter(StandardResponse.class, new Annotation[0]);
                        StandardResponse errorResponse = converter.convert(response.errorBody());
                        message = errorResponse.getMessage();
                    } catch (Exception e) {
                        message = response.message();
                    }
                }

                // Filtered by the province id passed in, not by selectedProvince. A late reply for
                // an earlier province therefore still builds the list for that earlier province.
                final List<City> cityList = realm.where(City.class).equalTo("mProvinceId", provinceId).findAllSorted("mName");
                int numCity = cityList.size();

                if (numCity > 0) {
                    String[] cities = new String[numCity + 1];
                    citiesId = new String[numCity + 1];
                    citiesId[0] = "";
                    cities[0] = "Please Select";

                    int selectedPosition = 0;

                    for (int i = 0; i < numCity; i++) {
                        cities[i + 1] = cityList.get(i).getName();
                        citiesId[i + 1] = cityList.get(i).getId();
                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null)
                            if (cityList.get(i).getName().trim().toUpperCase().equals(addressEdit.getCity().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter cityArrayAdapter = new AddressItemAdapter(context, cities);
                    spCity.setAdapter(cityArrayAdapter);
                    spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Changing the city hides the district spinner and clears
                            // selectedDistrict before the new district list is requested.
                            spDistrict.setVisibility(View.GONE);
                            selectedDistrict = null;

                            if (position > 0) {
                                selectedCity = cityList.get(position - 1);
                                getDistrict(selectedCity.getId());
                            } else {
                                selectedCity = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // The city spinner becomes visible only when there is at least one city. The
                    // province listener hid it beforehand.
                    spCity.setVisibility(View.VISIBLE);
                    spCity.setSelection(selectedPosition);
                } else {
                    // Picking the province again asks again.
                    Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CityResponse> call, @NonNull Throwable t) {
                // On failure the cached cities for this province are still offered. Only when
                // there are none is the failure message shown.
                final List<City> cityList = realm.where(City.class).equalTo("mProvinceId", provinceId).findAllSorted("mName");
                int numCity = cityList.size();

                if (numCity > 0) {
                    String[] cities = new String[numCity + 1];
                    citiesId = new String[numCity + 1];
                    citiesId[0] = "";
                    cities[0] = "Please Select";

                    int selectedPosition = 0;

                    for (int i = 0; i < numCity; i++) {
                        cities[i + 1] = cityList.get(i).getName();
                        citiesId[i + 1] = cityList.get(i).getId();
                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null)
                            if (cityList.get(i).getName().trim().toUpperCase().equals(addressEdit.getCity().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter cityArrayAdapter = new AddressItemAdapter(context, cities);
                    spCity.setAdapter(cityArrayAdapter);
                    spCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            spDistrict.setVisibility(View.GONE);
                            selectedDistrict = null;
                            if (position > 0) {
                                selectedCity = cityList.get(position - 1);
                                getDistrict(selectedCity.getId());
                            } else {
                                selectedCity = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    spCity.setVisibility(View.VISIBLE);
                    spCity.setSelection(selectedPosition);
                } else {
                    Toast.makeText(context, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the districts of one city, using the city id as regency_id, stores them in Realm,
     * then shows the cached districts whose mRegencyId matches.
     */
    private void getDistrict(final String cityId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("regency_id", cityId);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<DistrictResponse> call = apiService.getDistrict(params);

        call.enqueue(new Callback<DistrictResponse>() {
            @Override
            public void onResponse(@NonNull Call<DistrictResponse> call, @NonNull Response<DistrictResponse> response) {
                String message = "";
                if (response.isSuccessful()) {
                    DistrictResponse districtResponse = response.body();
                    if (districtResponse.getMessage().equals("success")) {
                        realm.beginTransaction();
                        realm.copyToRealmOrUpdate(districtResponse.getData());
                        realm.commitTransaction();
                    } else {
                        message = districtResponse.getMessage();
                    }
                } else {
                    // Unlike the province and city calls, the error body is parsed through
                    // ErrorUtils here.
                    message = ErrorUtils.parseResponseError(response).getMessage();
                }

                final List<District> districtList = realm.where(District.class).equalTo("mRegencyId", cityId).findAllSorted("mName");
                int numDistrict = districtList.size();

                if (numDistrict > 0) {
                    String[] districts = new String[numDistrict + 1];
                    districtsId = new String[numDistrict + 1];
                    districtsId[0] = "";
                    districts[0] = "Please Select";
                    int selectedPosition = 0;

                    for (int i = 0; i < numDistrict; i++) {
                        districtsId[i + 1] = districtList.get(i).getId();
                        districts[i + 1] = districtList.get(i).getName();
                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null)
                            if (districtList.get(i).getName().trim().toUpperCase().equals(addressEdit.getDistrict().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter districtArrayAdapter = new AddressItemAdapter(context, districts);
                    spDistrict.setAdapter(districtArrayAdapter);
                    spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The last level of the cascade, so selecting here only records the
                            // district. Position 0 clears it again, and onClick then blocks
                            // submission.
                            if (position > 0) {
                                selectedDistrict = districtList.get(position - 1);
                            } else {
                                selectedDistrict = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    spDistrict.setVisibility(View.VISIBLE);
                    // Applied after the listener is attached, so in edit mode the preselected
                    // district lands in selectedDistrict.
                    spDistrict.setSelection(selectedPosition);
                } else {
                    // Picking the city again asks again.
                    Toast.makeText(AddAddressActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<DistrictResponse> call, @NonNull Throwable t) {
                final List<District> districtList = realm.where(District.class).equalTo("mRegencyId", cityId).findAllSorted("mName");
                int numDistrict = districtList.size();

                if (numDistrict > 0) {
                    districtsId = new String[numDistrict + 1];
                    String[] districts = new String[numDistrict + 1];
                    districtsId[0] = "";
                    districts[0] = "Please Select";

                    int selectedPosition = 0;

                    for (int i = 0; i < numDistrict; i++) {
                        districtsId[i + 1] = districtList.get(i).getId();
                        districts[i + 1] = districtList.get(i).getName();
                        // == set data automatically, at the first time open activity ==
                        if (addressEdit != null)
                            if (districtList.get(i).getName().trim().toUpperCase().equals(addressEdit.getDistrict().trim().toUpperCase()))
                                selectedPosition = i + 1;
                        // == set data automatically, at the first time open activity ==
                    }

                    AddressItemAdapter districtArrayAdapter = new AddressItemAdapter(context, districts);
                    spDistrict.setAdapter(districtArrayAdapter);
                    spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            if (position > 0) {
                                selectedDistrict = districtList.get(position - 1);
                            } else {
                                selectedDistrict = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    spDistrict.setVisibility(View.VISIBLE);
                    spDistrict.setSelection(selectedPosition);
                } else {
                    // Reached only when the request failed and no districts are cached for this
                    // city.
                    Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the validated form. onClick has already ensured that every spinner has a
     * non-placeholder selection, so the position lookups below hit real ids. The progress bar
     * replaces the button until a callback restores it or the screen finishes.
     */
    private void addAddress() {
        pbAddAddress.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the layout steady while the button cannot be pressed a
        // second time.
        buttonAdd.setVisibility(View.INVISIBLE);

        HashMap<String, String> params = new HashMap<>();
        // Both uuid and user_id are filled from the same stored "user_uuid" value.
        params.put("uuid", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("user_id", StoragePreference.getInstance(context).getString("user_uuid"));
        params.put("timestamp", "123");
        params.put("token", StoragePreference.getInstance(context).getString("user_token"));
        params.put("address", editAddress.getText().toString().trim());
        // Each id comes from the parallel array at the spinner's current position. For example,
        // district position 2 sends districtsId[2], the id of the second district in name order.
        params.put("district_id", districtsId[spDistrict.getSelectedItemPosition()]);
        params.put("regency_id", citiesId[spCity.getSelectedItemPosition()]);
        params.put("province_id", provinceId[spProvince.getSelectedItemPosition()]);
        params.put("postal_code", editPostalCode.getText().toString());
        // latLng is non-null here because onClick rejects a null location. In edit mode without
        // saved coordinates it is (0, 0).
        params.put("lat", String.valueOf(latLng.latitude));
        params.put("lon", String.valueOf(latLng.longitude));
        // Sends the building type as its spinner position, the same number setData reads back
        // through getAddressType.
        params.put("address_type", String.valueOf(spinnerBuildingType.getSelectedItemPosition()));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call;

        // Add mode calls addAddress. Edit mode adds the stored id and calls editAddress.
        if (addressEdit == null) {
            call = apiService.addAddress(params);
        } else {
            params.put("id", addressEdit.getId());
            call = apiService.editAddress(params);
        }

        // keep the session token out of the log
        HashMap<String, String> loggedParams = new HashMap<>(params);
        loggedParams.remove("token");
        LogUtil.d(TAG, "Params add/edit address : " + loggedParams.toString());

        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(@NonNull Call<StandardResponse> call, @NonNull Response<StandardResponse> response) {
                // Only an HTTP success whose message is exactly "success" closes the screen. Every
                // other outcome shows a message and brings the button back so the user can retry.
                if (response.isSuccessful()) {
                    StandardResponse standardResponse = response.body();
                    if (standardResponse.getMessage().equals("success")) {
                        pbAddAddress.setVisibility(View.GONE);
                        buttonAdd.setVisibility(View.VISIBLE);
                        finish();
                    } else {
                        Toast.makeText(context, standardResponse.getMessage(), Toast.LENGTH_LONG).show();
                        pbAddAddress.setVisibility(View.GONE);
                        buttonAdd.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(context, ErrorUtils.parseResponseError(response).getMessage(), Toast.LENGTH_SHORT).show();
                    pbAddAddress.setVisibility(View.GONE);
                    buttonAdd.setVisibility(View.VISIBLE);
                }
            }

            // A network or conversion failure restores the button as well, so the form can be sent
            // again.
            @Override
            public void onFailure(@NonNull Call<StandardResponse> call, @NonNull Throwable t) {
                Toast.makeText(context, ErrorUtils.parseRetrofitFailure(t), Toast.LENGTH_SHORT).show();
                pbAddAddress.setVisibility(View.GONE);
                buttonAdd.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is cleared before the field is filled, so later resumes do not overwrite text
        // the user has typed since.
        if(isFromSearch){
            isFromSearch = false;
            editAddress.setText(address);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the EditText still gets the touch and behaves normally for focus and
        // the cursor.
        switch (v.getId()){
            case R.id.editAddress:
                // Only ACTION_DOWN counts, so one tap opens the picker once, not for every move and
                // up event. The picker opens only while no location is set.
                if(event.getAction() == MotionEvent.ACTION_DOWN && latLng == null){
                    accessCourseLocation();
                    startActivity(new Intent(this, PlacePickerActivity.class));
                }
                break;
        }
        return false;
    }

    /**
     * Returns true only when fine location is already granted. If the platform says a rationale
     * should be shown, it returns false without asking and shows no rationale. Otherwise it starts
     * a permission request and returns false before the user answers.
     */
    private boolean accessLocation() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 93);
                return false;
            }
        }
    }

    /**
     * Same flow as accessLocation, for coarse location, with its own request code. Each call that
     * finds the permission missing may show the system dialog again.
     */
    private boolean accessCourseLocation() {
        String permission = Manifest.permission.ACCESS_COARSE_LOCATION;
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return false;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{permission}, 94);
                return false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // No request code is handled: the switch has only a default branch, so a grant or denial
        // changes nothing on this screen.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            default:
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the custom font settings apply to this
        // activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
