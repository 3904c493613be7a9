/*
 * Seeds one signed-in user's bowl in two places, on the device through Helper.updateNumInBowl into
 * Realm and in StandInServer's shop, then starts SyncBowlService once and waits until it stops
 * itself. fromServer parses the shop's product JSON into a Product, so the local line is shaped
 * like one read from the server. local reads the Realm row back by id. The three tests cover
 * merging both sides, pushing a line that only the device has and reading it back with the
 * server's figures, and a push that fails partway through ending the run.
 */
package id.co.ixrolia.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import id.co.ixrolia.android.ScreenTestBase;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.helper.Helper;
import id.co.ixrolia.android.model.realm.Product;
import io.realm.Realm;
import standin.server.Shop;
import standin.server.StandInServer;

public class SyncBowlServiceTest extends ScreenTestBase {

    /**
     * A user the shop already holds; its uuid is stored in StoragePreference before every run, and
     * in the first test its token as well.
     */
    private static final String BUDI = "8d4c2f7e-0001-4a5b-9c3d-5e6f7a8b9c01";

    private static Product fromServer(String id) {
        // The product is asked for with quantity 0, so its figures are not those for a real count;
        // the second test relies on that difference when it checks the tax after the read-back.
        return new Gson().fromJson(StandInServer.shop().productJson(id, 0, false), Product.class);
    }

    private static Product local(String id) {
        // findFirst gives null when no row has this id, which is what the mango check expects
        // after the sync.
        return Realm.getDefaultInstance().where(Product.class).equalTo("id", id).findFirst();
    }

    @Test
    public void localAndServerBowlsConvergeThenTheServiceStops() {
        Shop.User budi = StandInServer.shop().user(BUDI);
        StoragePreference preference = StoragePreference.getInstance(app());
        // Only this test stores is_login and the token; the other tests store just the uuid, and
        // their syncs still reach the server.
        preference.storeBoolean("is_login", true);
        preference.storeString("user_uuid", budi.uuid);
        preference.storeString("user_token", budi.token);

        // On the device: 2 apples added while offline, and a mango taken back out of the bowl.
        assertEquals(true, Helper.updateNumInBowl(fromServer("p-apple"), 2));
        Helper.updateNumInBowl(fromServer("p-mango"), 1);
        // Adding one mango and then taking it back leaves no local count, while the server still
        // holds 1; the expected end state has no mango anywhere, so the local removal wins.
        Helper.updateNumInBowl(fromServer("p-mango"), -1);
        // On the server: the mango from before, and 3 oranges added on another device.
        StandInServer.shop().setBowl(budi, "p-mango", 1);
        StandInServer.shop().setBowl(budi, "p-orange", 3);

        // startCommand runs onStartCommand with flags 0 and start id 1; the sync continues off the
        // test thread, which is why the waits below are needed.
        SyncBowlService service = Robolectric.buildService(SyncBowlService.class).create().startCommand(0, 1).get();
        waitUntil("the service to stop itself", () -> shadowOf(service).isStoppedBySelf());
        // The service stopping is not enough on its own, so the test also waits for the server to
        // hold the 2 apples.
        waitUntil("the local apples on the server", () -> Integer.valueOf(2).equals(budi.bowl.get("p-apple")));

        // Apples 2 come from the device, oranges 3 come from the server, and the mango, which is 0
        // on the device, is gone from both sides.
        assertEquals(Map.of("p-apple", 2, "p-orange", 3), budi.bowl);
        assertEquals(3, local("p-orange").getNumRealInBowl());
        assertEquals(2, local("p-apple").getNumRealInBowl());
        assertNull(local("p-mango"));
    }

    @Test
    public void aProductOnlyInTheLocalBowlIsPushedAndReadBack() {
        Shop.User budi = StandInServer.shop().user(BUDI);
        StoragePreference.getInstance(app()).storeString("user_uuid", budi.uuid);
        Helper.updateNumInBowl(fromServer("p-apple"), 2);

        SyncBowlService service = Robolectric.buildService(SyncBowlService.class).create().startCommand(0, 1).get();
        waitUntil("the service to stop itself", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(Map.of("p-apple", 2), budi.bowl);
        // The line is read back, so it carries the server's tax for two apples, not for one.
        assertEquals(StandInServer.shop().productJson("p-apple", 2, false).get("tax").getAsDouble(), local("p-apple").getTax(), 0);
    }

    @Test
    public void aPushThatFailsEndsTheSync() {
        Shop.User budi = StandInServer.shop().user(BUDI);
        StoragePreference.getInstance(app()).storeString("user_uuid", budi.uuid);
        Helper.updateNumInBowl(fromServer("p-apple"), 2);
        StandInServer.shop().setBowl(budi, "p-apple", 1);

        // The list comes; the server is gone before the 2 apples are pushed.
        SyncBowlService service = Robolectric.buildService(SyncBowlService.class).create().startCommand(0, 1).get();
        // Spins for up to ten seconds until the main looper has work queued, which the test takes
        // as the bowl list having come back; the server is then stopped between the list and the
        // push.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.onSpinWait();
        }
        // With the server gone, the push of 2 apples fails; the service must still stop itself,
        // and the local count stays at 2 instead of taking the server's 1.
        StandInServer.stop();
        waitUntil("the service to stop itself", () -> shadowOf(service).isStoppedBySelf());
        assertEquals(2, local("p-apple").getNumRealInBowl());
    }
}
