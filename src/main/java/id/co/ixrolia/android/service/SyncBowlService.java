package id.co.ixrolia.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import id.co.ixrolia.android.api.ApiClient;
import id.co.ixrolia.android.api.ApiInterface;
import id.co.ixrolia.android.data.StoragePreference;
import id.co.ixrolia.android.helper.Helper;
import id.co.ixrolia.android.model.realm.Product;
import id.co.ixrolia.android.model.request.ListBowlResponse;
import id.co.ixrolia.android.model.request.StandardResponse;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reconciles the locally stored bowl (Realm Product rows) with the server's bowl for the stored
 * "user_uuid". It pushes local quantities up, pulls in server-only items, then stops itself.
 */
public class SyncBowlService extends Service {
    private Realm realm;
    /**
     * Pushes (adds and removes) sent and not yet answered. A pass that finds a mismatch fetches
     * the list again only once its pushes are answered, so nothing is pushed twice.
     */
    private int numPushesPending = 0;
    /** Set by a pass that found a mismatch while its pushes are still out. */
    private boolean isRefetchPending = false;
    private final String TAG = this.getClass().getName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Realm instances may only be used on the thread that opened them. Retrofit's Android
        // default delivers callbacks on the main thread, which is the thread that opens this one.
        realm = Realm.getDefaultInstance();
        getDataBowl();
        // If the process is killed mid-sync, the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * First pass: match each local product to the server list by id. An HTTP error, a
     * non-"success" message or a failure repeats this request.
     */
    private void getDataBowl(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ListBowlResponse> call = apiService.getListBowl(StoragePreference.getInstance(getApplicationContext()).getString("user_uuid"));
        call.enqueue(new Callback<ListBowlResponse>() {
            @Override
            public void onResponse(Call<ListBowlResponse> call, Response<ListBowlResponse> response) {
                if (response.isSuccessful()){
                    ListBowlResponse listBowlResponse = response.body();
                    if (listBowlResponse.getMessage().equals("success")){
                        List<Product> productListFromServer = listBowlResponse.getData().getItems();
                        // A copy of the results, so deleting a row below shifts nothing in the walk.
                        List<Product> productListFromRealm = new ArrayList<>(realm.where(Product.class).findAll());
                        int numProductsRealm = productListFromRealm.size();
                        int numProductsServer = productListFromServer.size();
                        // stopService stays true only if every matched product already has the
                        // server's quantity, no local-only product was pushed and no product
                        // threw. numSynced counts local products found on the server.
                        boolean stopService = true;
                        int numSynced = 0;

                        for (int i = 0; i <numProductsRealm; i++){
                            try{
                                //Cek apakah bowl server sama dengan data bowl di realm
                                Product productRealm = productListFromRealm.get(i);
                                boolean isFind = false;
                                for (int j = 0; j < numProductsServer; j++){
                                    if (productRealm.getId().equals(productListFromServer.get(j).getId())){
                                        isFind = true;
                                        realm.beginTransaction();
                                        // Price, stock, name and tax always take the server's
                                        // values.
                                        productRealm.setPrice(productListFromServer.get(j).getPrice());
                                        productRealm.setStocks(productListFromServer.get(j).getStocks());
                                        productRealm.setName(productListFromServer.get(j).getName());
                                        productRealm.setTax(productListFromServer.get(j).getTax());
                                        realm.commitTransaction();

                                        // The local quantity is capped at server stock before
                                        // comparing. For example, 5 in the bowl with 3 in stock
                                        // becomes 3.
                                        if (productRealm.getNumRealInBowl() > productListFromServer.get(j).getStocks()){
                                            realm.beginTransaction();
                                            productRealm.setNumRealInBowl(productListFromServer.get(j).getStocks());
                                            realm.commitTransaction();
                                        }

                                        // A mismatch is pushed up: quantity 0 removes the item on
                                        // the server, anything else sends the local quantity.
                                        // Clearing stopService fetches the list again once the
                                        // pushes are answered, so this repeats until the
                                        // quantities agree or a push is refused.
                                        if (productRealm.getNumRealInBowl() != productListFromServer.get(j).getNumServerInBowl()){
                                            stopService = false;
                                            if (productRealm.getNumRealInBowl() == 0){
                                                removeDataBowl(productRealm);
                                            } else {
                                                addDatBowl(productRealm);
                                            }
                                        }
                                        break;
                                    }
                                }

                                // A local-only product with quantity 0 is deleted locally;
                                // otherwise it is added to the server bowl, and clearing
                                // stopService fetches the list again once the pushes are answered,
                                // so the pushed line takes the server's price and tax. Neither path
                                // counts toward numSynced.
                                if (!isFind){
                                    if (productRealm.getNumRealInBowl() == 0){
                                        realm.beginTransaction();
                                        realm.where(Product.class).equalTo("id", productRealm.getId()).findAll().deleteAllFromRealm();
                                        realm.commitTransaction();
                                    }else {
                                        stopService = false;
                                        addDatBowl(productRealm);
                                    }
                                }else {
                                    numSynced++;
                                }

                            }catch (Exception e){
                                // An exception on any one product forces another full pass instead
                                // of stopping.
                                stopService = false;
                            }
                        }

                        if (stopService){
                            // Once everything matched, a server count above numSynced means the
                            // server holds items with no local row. For example, server 4 and
                            // matched 3 leaves one item, so syncDataBowl pulls it in.
                            if (numProductsServer != numSynced){
                                syncDataBowl();
                            }else {
                                stopSelf();
                            }
                        }else if (numPushesPending == 0){
                            getDataBowl();
                        }else {
                            isRefetchPending = true;
                        }

                    }else {
                        getDataBowl();
                    }
                }else {
                    getDataBowl();
                }
            }

            @Override
            public void onFailure(Call<ListBowlResponse> call, Throwable t) {
                getDataBowl();
            }
        });
    }

    /**
     * Second pass: adds each server product with no local row of the same id, using the server
     * quantity, then stops the service. Any unsuccessful response repeats the request.
     */
    private  void  syncDataBowl(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<ListBowlResponse> call = apiService.getListBowl(StoragePreference.getInstance(getApplicationContext()).getString("user_uuid"));
        call.enqueue(new Callback<ListBowlResponse>() {
            @Override
            public void onResponse(Call<ListBowlResponse> call, Response<ListBowlResponse> response) {
                if (response.isSuccessful()){
                    ListBowlResponse listBowlResponse = response.body();
                    if (listBowlResponse.getMessage().equals("success")){
                        List<Product> productListFromServer = listBowlResponse.getData().getItems();
                        List<Product> productListFromRealm = realm.where(Product.class).findAll();
                        int numProductsFromRealm= productListFromRealm.size();
                        int numProductsFromServer = productListFromServer.size();

                        for (int i = 0; i < numProductsFromServer; i++){
                            Product product = productListFromServer.get(i);
                            boolean isAddedToBowl = false;
                            for (int j = 0; j < numProductsFromRealm; j++){
                                if (product.getId().equals(productListFromRealm.get(j).getId())){
                                    isAddedToBowl = true;
                                }
                            }

                            if (!isAddedToBowl){
                                Helper.addBowl(product, product.getNumServerInBowl());
                            }
                        }

                        stopSelf();

                    }else{
                        syncDataBowl();
                    }
                }else{
                    syncDataBowl();
                }
            }

            @Override
            public void onFailure(Call<ListBowlResponse> call, Throwable t) {
                syncDataBowl();
            }
        });

    }

    /**
     * Sends this product's local quantity to the server. pre_order is sent as the string "true" or
     * "false".
     */
    private void addDatBowl(final Product product){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",StoragePreference.getInstance(getApplicationContext()).getString("user_uuid"));
        params.put("product_id", product.getId());
        if (product.isPreOrder()){
            params.put("pre_order", "true");
        }else {
            params.put("pre_order", "false");
        }
        params.put("qty", String.valueOf(product.getNumRealInBowl()));

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.addBowl(params);
        numPushesPending++;
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (response.isSuccessful()){
                    onPushAnswered(true);
                }else {
                    // Only an HTTP error whose reason phrase is exactly "Bad Request" calls
                    // Helper.addBowl with quantity 0 for this product. Other errors and failures
                    // change nothing locally, and end the sync.
                    if (response.message().equals("Bad Request")){
                        Helper.addBowl(product, 0);
                    }
                    onPushAnswered(response.message().equals("Bad Request"));
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                onPushAnswered(false);
            }
        });
    }

    /**
     * The local row is deleted only after the server answers "success". A removal that fails
     * leaves the row for the next sync to handle.
     */
    private void removeDataBowl(final Product product){
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id",StoragePreference.getInstance(getApplicationContext()).getString("user_uuid"));
        params.put("product_id", product.getId());

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<StandardResponse> call = apiService.removeBowl(params);
        numPushesPending++;
        call.enqueue(new Callback<StandardResponse>() {
            @Override
            public void onResponse(Call<StandardResponse> call, Response<StandardResponse> response) {
                if (response.isSuccessful()){
                    StandardResponse standardResponse = response.body();
                    if (standardResponse.getMessage().equals("success")){
                        try{
                            realm.beginTransaction();
                            realm.where(Product.class).equalTo("id", product.getId()).findAll().deleteAllFromRealm();
                            realm.commitTransaction();
                        }catch (Exception e){
                        }

                    }
                    onPushAnswered(standardResponse.getMessage().equals("success"));
                }else {
                    onPushAnswered(false);
                }
            }

            @Override
            public void onFailure(Call<StandardResponse> call, Throwable t) {
                onPushAnswered(false);
            }
        });
    }

    /**
     * Counts one push as answered. A refused push would be refused again, so a pass waiting on it
     * stops the service instead; the next start syncs again. Once the last push of a waiting pass
     * is answered, the list is fetched again.
     */
    private void onPushAnswered(boolean isAccepted){
        numPushesPending--;
        if (isRefetchPending && !isAccepted){
            isRefetchPending = false;
            stopSelf();
        } else if (isRefetchPending && numPushesPending == 0){
            isRefetchPending = false;
            getDataBowl();
        }
    }

}
