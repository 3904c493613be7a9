/*
 * Runs the address jobs of ProfileActivity against the StandInServer: adding an address through
 * AddAddressActivity and the PlacePickerActivity map, editing and deleting one, and the form's
 * refusals. Each test starts with Budi signed in; his seeded single address is row 0 of the
 * profile list, and addresses() reads the server's own record to check what was saved. Screens are
 * chained with next(), which builds the activity the previous one started. The helpers must run in
 * order: spinners cascade from province to city to district, and a location is picked before the
 * form is submitted. The server is stopped after each test, and each test starts its own.
 */
package id.co.ixrolia.android.ui.profile;

import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.BUDI;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.YES;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.next;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.row;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.shown;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.signIn;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.startServer;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.tapDialog;
import static id.co.ixrolia.android.ui.profile.ProfileAreaSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import id.co.ixrolia.android.R;
import id.co.ixrolia.android.ui.checkout.AddAddressActivity;
import id.co.ixrolia.android.ui.checkout.PlacePickerActivity;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {
    /**
     * Controller of the profile screen, kept so a test can pause and resume it the way returning
     * from the form would; after the resume the list shows the server's current addresses.
     */
    private ActivityController<ProfileActivity> controller;
    private ProfileActivity profile;
    /**
     * The profile's address list, filled from the server once setUp's wait sees it shown.
     */
    private RecyclerView list;

    @Before
    public void setUp() {
        // isFromSearch is static, so it outlives an activity and a test; clearing it first keeps
        // one test's state out of the next form.
        AddAddressActivity.isFromSearch = false;
        startServer();
        signIn(BUDI);
        // setup() takes the profile through create, start and resume, so its address load is under
        // way when the wait begins.
        controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile = controller.get();
        list = profile.findViewById(R.id.rvListAddress);
        waitUntil(() -> shown(list));
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static List<JsonObject> addresses() {
        // Reads Budi's server-side addresses as JSON in the order they were added, so index 0 is
        // the seeded one.
        return StandInServer.shop().addressesOf(BUDI);
    }

    private static void settle() {
        // Lets about 400 ms of wall clock pass while waitUntil keeps running the main looper, so
        // posted work and HTTP replies in that window are handled.
        long end = System.currentTimeMillis() + 400;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private static void choose(AddAddressActivity form, int spinnerId, String item) {
        Spinner spinner = form.findViewById(spinnerId);
        // Waits until the list holds more than one entry, so a list showing only its first entry
        // is not taken as loaded.
        waitUntil(() -> shown(spinner) && spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1);
        // a user picks once the list has settled: the loaders may answer more than once
        Object adapter;
        // Compares adapter instances across a settle. A loader answering again swaps in a new
        // adapter, and a selection made on the old one would be lost, so the loop ends only when
        // one settle passes with the same adapter.
        do {
            adapter = spinner.getAdapter();
            settle();
        } while (adapter != spinner.getAdapter());
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            final int position = i;
            // Items are matched with equals against the given string. On a match, the wait runs
            // the looper until the spinner reports the new position.
            if (spinner.getAdapter().getItem(i).equals(item)) {
                spinner.setSelection(i);
                waitUntil(() -> spinner.getSelectedItemPosition() == position);
                return;
            }
        }
        // An item missing from the list fails the test with its name, instead of leaving the
        // previous choice in place.
        throw new AssertionError(item + " not offered");
    }

    /** Pans the picker's map to the point, where the device's geocoder knows the street. */
    private static void pan(PlacePickerActivity picker, double lat, double lon, String street) throws Exception {
        // The picker's Geocoder sits in a private field, so it is read by reflection. Its shadow
        // is set to answer every lookup with one Address whose first line is the street, and this
        // is done before the camera moves to the point.
        Field field = PlacePickerActivity.class.getDeclaredField("geocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, street);
        shadowOf((Geocoder) field.get(picker)).setFromLocation(Collections.singletonList(address));
        SupportMapFragment map = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
        // The camera move at zoom 16 runs in the map's async callback, so the picker's street line
        // changes only after the looper has run it.
        map.getMapAsync(googleMap -> googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(new LatLng(lat, lon)).zoom(16).build())));
    }

    /** Opens a new address's form from the profile and fills it in for Cilandak, Jakarta Selatan. */
    private ActivityController<AddAddressActivity> newCilandakAddress() {
        // The form opens blank for a new address. Building type comes first, then province, city
        // and district, and each choose waits for its list to load after the one before.
        profile.findViewById(R.id.tvAddAddres).performClick();
        ActivityController<AddAddressActivity> formController = next(profile, AddAddressActivity.class);
        AddAddressActivity form = formController.get();
        choose(form, R.id.spinnerBuildingType, "House");
        choose(form, R.id.spProvince, "DKI Jakarta");
        choose(form, R.id.spCity, "Jakarta Selatan");
        choose(form, R.id.spDistrict, "Cilandak");
        ((EditText) form.findViewById(R.id.editPostalCode)).setText("12430");
        return formController;
    }

    /** Picks the point on the form's map, which fills in the street, and adds the address. */
    private static void pickAndAdd(ActivityController<AddAddressActivity> formController,
                                   double lat, double lon, String street) throws Exception {
        AddAddressActivity form = formController.get();
        form.findViewById(R.id.buttonPickUpLocation).performClick();
        PlacePickerActivity picker = next(form, PlacePickerActivity.class).get();
        pan(picker, lat, lon, street);
        TextView streetLine = picker.findViewById(R.id.namaJalan);
        waitUntil(() -> streetLine.getText().toString().equals(street));
        // Choosing the select menu item must finish the picker, handing the point back to the
        // form.
        shadowOf(picker).clickMenuItem(R.id.select);
        assertTrue(picker.isFinishing());

        // Pausing and resuming the form plays the return from the picker; only after that does the
        // street appear in editAddress.
        formController.pause().resume();
        assertEquals(street, ((EditText) form.findViewById(R.id.editAddress)).getText().toString());
        // The form finishes only after the add has gone through, so the wait ensures the record
        // exists before the caller reads addresses().
        form.findViewById(R.id.buttonAdd).performClick();
        waitUntil(form::isFinishing);
    }

    @Test
    public void addressIsAddedWithALocationFromTheMap() throws Exception {
        // Budi starts with one address, so the new one lands at index 1 of the server's list. The
        // building type "House" is stored as address_type 2, and the picked latitude is kept to
        // within 1e-9.
        assertEquals(1, list.getAdapter().getItemCount());
        pickAndAdd(newCilandakAddress(), -6.28, 106.79, "Jl. Cipete Raya No. 5");
        JsonObject added = addresses().get(1);
        assertEquals("Jl. Cipete Raya No. 5", added.get("address").getAsString());
        assertEquals("Cilandak", added.get("district").getAsString());
        assertEquals("12430", added.get("postal_code").getAsString());
        assertEquals(-6.28, added.get("lat").getAsDouble(), 1e-9);
        assertEquals(2, added.get("address_type").getAsInt());

        // The profile list shows the new address only after a pause and resume.
        controller.pause().resume();
        waitUntil(() -> shown(list) && list.getAdapter().getItemCount() == 2);

        // a second new address starts with no location: it is refused until its own is picked
        ActivityController<AddAddressActivity> second = newCilandakAddress();
        ((EditText) second.get().findViewById(R.id.editAddress)).setText("Jl. Fatmawati No. 9");
        // The first address's picked point is not carried into the second form. With a street
        // typed but no pick, the add is refused by a toast and the form stays open.
        second.get().findViewById(R.id.buttonAdd).performClick();
        assertEquals("Please pick the location on the map", ShadowToast.getTextOfLatestToast());
        assertFalse(second.get().isFinishing());
        pickAndAdd(second, -6.29, 106.80, "Jl. Fatmawati No. 9");
        // The second address is index 2, after the seeded one and the first one added.
        assertEquals(-6.29, addresses().get(2).get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void addressIsEditedThenDeletedAfterTheConfirmation() {
        // Editing row 0 opens the form filled from the seeded address. The district spinner is
        // waited on until it leaves position 0, then settled so later loader answers cannot move
        // it.
        row(list, 0).findViewById(R.id.ivEdit).performClick();
        AddAddressActivity form = next(profile, AddAddressActivity.class).get();
        Spinner district = form.findViewById(R.id.spDistrict);
        waitUntil(() -> shown(district) && district.getSelectedItemPosition() > 0);
        settle();
        assertEquals("Kebayoran Baru", district.getSelectedItem());
        ((EditText) form.findViewById(R.id.editAddress)).setText("Jl. Senopati No. 14");
        // Saving an edit overwrites index 0 on the server instead of adding a record, and keeps
        // the district that was loaded into the form.
        form.findViewById(R.id.buttonAdd).performClick();
        waitUntil(form::isFinishing);
        assertEquals("Jl. Senopati No. 14", addresses().get(0).get("address").getAsString());
        assertEquals("Kebayoran Baru", addresses().get(0).get("district").getAsString());

        controller.pause().resume();
        waitUntil(() -> shown(list));
        assertEquals("Jl. Senopati No. 14", ((TextView) row(list, 0).findViewById(R.id.tvAddress)).getText().toString());
        row(list, 0).findViewById(R.id.ivDeleteAddress).performClick();
        // Tapping delete only asks: the server still holds the address until YES is tapped on the
        // dialog.
        assertEquals(1, addresses().size());
        tapDialog(YES);
        // The wait covers both the server record and the list, so the delete must reach the screen
        // as well.
        waitUntil(() -> addresses().isEmpty() && list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void formRefusesWhatIsMissingAndTheMapStaysInJakarta() throws Exception {
        profile.findViewById(R.id.tvAddAddres).performClick();
        AddAddressActivity form = next(profile, AddAddressActivity.class).get();
        // An empty form reports every missing field at once: the address error on its field, plus
        // separate toasts for building type and province.
        form.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Address is required", ((EditText) form.findViewById(R.id.editAddress)).getError());
        assertTrue(ShadowToast.showedToast("Please select the building type"));
        assertTrue(ShadowToast.showedToast("Please select the province"));

        choose(form, R.id.spinnerBuildingType, "Office");
        // a province without cities: one message, no city list, and it is not asked for again
        choose(form, R.id.spProvince, "Papua");
        settle();
        int toasts = ShadowToast.shownToastCount();
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(View.GONE, form.findViewById(R.id.spCity).getVisibility());
        // Switching to Jawa Barat brings the city list back. With no district chosen, the add is
        // refused with a district toast.
        choose(form, R.id.spProvince, "Jawa Barat");
        choose(form, R.id.spCity, "Kota Bandung");
        form.findViewById(R.id.buttonAdd).performClick();
        assertTrue(ShadowToast.showedToast("Please select the district"));
        choose(form, R.id.spDistrict, "Coblong");
        ((EditText) form.findViewById(R.id.editAddress)).setText("Jl. Dago No. 1");
        ((EditText) form.findViewById(R.id.editPostalCode)).setText("40135");
        // With every field filled but no map point, the add is still refused, and the server keeps
        // only the seeded address.
        form.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Please pick the location on the map", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(1, addresses().size());

        form.findViewById(R.id.buttonPickUpLocation).performClick();
        PlacePickerActivity picker = next(form, PlacePickerActivity.class).get();
        // A point in Bandung draws a toast that delivery is only within Jakarta. The camera is
        // brought back so its centre latitude lies between -6.3655459 and -6.0832921.
        pan(picker, -6.90, 107.61, "Jl. Dago No. 1");
        waitUntil(() -> ShadowToast.showedToast("Sorry, we only deliver within Jakarta"));
        SupportMapFragment map = (SupportMapFragment) picker.getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(googleMap -> {
            LatLng centre = googleMap.getCameraPosition().target;
            assertTrue(centre.latitude > -6.3655459 && centre.latitude < -6.0832921);
        });
        // The latitude check sits inside the map callback; idling the main looper lets that queued
        // callback, and its assertion, run before the test ends.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
