package id.co.ixrolia.android.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import id.co.ixrolia.android.util.LogUtil;

/**
 * Started by the sign-in and sign-up screens. The token is not stored here: the screens read it
 * from FirebaseInstanceId and send it with the login.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        LogUtil.d(TAG, "Refreshed token : " + FirebaseInstanceId.getInstance().getToken());
    }
}
