/*
 * Shows a map for picking an address location, limited to a fixed latitude/longitude box. Each
 * time the camera stops inside the box, the center is reverse-geocoded and its first address line
 * is shown as the street name; outside the box, the camera is pushed back. A place search hands
 * its coordinate through static fields to setUpMap, which runs on resume and when the map is
 * ready. Choosing "select" copies the street text and the coordinate into AddAddressActivity's
 * static fields and closes the screen.
 */
package id.co.ixrolia.android.ui.checkout;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import id.co.ixrolia.android.R;

import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlacePickerActivity extends AppCompatActivity implements OnMapReadyCallback {

    private final String TAG = getClass().getSimpleName();
    private GoogleMap mMap;
    /**
     * These are the corners of the only area where geocoding runs. They are set in onCreate and
     * compared with strict inequalities in the camera-idle listener.
     */
    private LatLng mNortheast;
    private LatLng mSouthwest;
    private List<Address> alamat;
    private Geocoder geocoder;
    private LatLng latlng;
    private TextView namaJalan;
    public  static  String jalan;
    /**
     * onActivityResult sets this flag and setUpMap clears it, so a search result recenters the
     * camera only once.
     */
    public  static  boolean dataFromSearch = false;
    public  static  LatLng latLngFromSearh;
    /**
     * The request code that onActivityResult uses to recognise the autocomplete result.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Latitudes are negative here, so the southwest latitude (-6.3655459) is the smaller
        // value, which is what the bounds check expects.
        mNortheast = new LatLng(-6.0832921,106.971984);
        mSouthwest = new LatLng(-6.3655459,106.6880561);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady, so mMap is still null during the first
        // onResume.
        mapFragment.getMapAsync(this);
        namaJalan = (TextView)findViewById(R.id.namaJalan);
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This also runs after returning from autocomplete, because Android delivers
        // onActivityResult before onResume.
        setUpMap();
    }

    /**
     * Does nothing until the map exists. It is called from both onResume and onMapReady, and each
     * call installs a fresh camera-idle listener.
     */
    private void setUpMap() {
        if (mMap != null) {
            CameraPosition cameraPosition;
            // The camera target is chosen in this order: a pending search result, then a
            // coordinate already held by AddAddressActivity, then a fixed default point, each at
            // zoom 16.
            if(dataFromSearch) {
                dataFromSearch = false;
                cameraPosition = new CameraPosition.Builder().target(new LatLng(latLngFromSearh.latitude, latLngFromSearh.longitude)).zoom(16).build();
            }
            else if (AddAddressActivity.latLng != null)
                cameraPosition = new CameraPosition.Builder().target(new LatLng(AddAddressActivity .latLng.latitude,AddAddressActivity .latLng.longitude)).zoom(16).build();
            else {
                try {
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(-6.175308, 106.827149)).zoom(16).build();
                } catch (Exception e) {
                    cameraPosition = new CameraPosition.Builder().target(new LatLng(-6.175308, 106.827149)).zoom(16).build();
                }
            }
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    latlng = mMap.getCameraPosition().target;
                    // Example: latitude -6.2 lies between -6.3655459 and -6.0832921, and longitude
                    // 106.8 lies between 106.6880561 and 106.971984, so geocoding runs.
                    if(latlng.latitude > mSouthwest.latitude && latlng.latitude < mNortheast.latitude && latlng.longitude > mSouthwest.longitude && latlng.longitude < mNortheast.longitude) {
                        try {

                            // Only one result is requested. An empty list makes get(0) throw,
                            // which the catch logs just as it logs geocoder I/O errors, and the
                            // street text keeps its previous value.
                            alamat = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
                            jalan = alamat.get(0).getAddressLine(0);
                            if(jalan.equals(""))jalan = getString(R.string.unknown);
                            namaJalan.setText(jalan);

                        } catch (Exception e) {
                            Log.d(TAG, e.toString());
                        }
                    }else{
                        LatLngBounds jakartaBounds = new LatLngBounds(mSouthwest, mNortheast);
                        // Moves the camera to fit the whole box with 150 px padding and warns the
                        // user.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(jakartaBounds, 150));
                        Toast.makeText(PlacePickerActivity.this, getString(R.string.warning_out_of_area), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setUpMap();
        // Checked only after the map exists, because enabling the my-location layer needs mMap.
        accessLocation();
    }



    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every back key-up finishes the activity, and false is returned in all cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }


    /*
*
* populate the menu
* */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
// Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_address, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                return true;
            }
            case  R.id.search:
                try {
                    // Opens fullscreen place autocomplete. Exceptions from building the intent,
                    // such as Play services being unavailable, are only logged.
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                            .build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                }catch (Exception e){
                    Log.d(TAG,e.toString());
                }
                break;
            case  R.id.select:{
                // Passes the shown street text and the target from the most recent camera-idle
                // event (null if none has happened) to AddAddressActivity.
                AddAddressActivity.address = namaJalan.getText().toString();
                AddAddressActivity.isFromSearch = true;
                AddAddressActivity.latLng = latlng;
                finish();
                break;
            }
        }
        // Returns false even after handling search or select.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK stores a location; a cancelled search leaves the flags unchanged.
                Place place = PlaceAutocomplete.getPlace(this, data);
                dataFromSearch = true;

                latLngFromSearh = place.getLatLng();
            }
        }
    }

    private void accessLocation(){
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The permission is requested only when no rationale is needed; otherwise nothing is
            // asked and the my-location layer stays off.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                String[] perm = {android.Manifest.permission.ACCESS_FINE_LOCATION};
                // The code 93 must match the case in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, perm , 93);
            }
        } else {
            mMap.setMyLocationEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 93: {
                // An empty grantResults array means the request was interrupted. A
                // SecurityException is swallowed, leaving the layer off.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        mMap.setMyLocationEnabled(true);
                    } catch (SecurityException e) { }
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that Calligraphy can apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
