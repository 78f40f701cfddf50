// Stand-in for the ssy185 channel SDK (sign-in and billing), which no registry serves.
// It signs in a guest made on this device, takes no payment and logs the role data it gets.
package com.ssy185.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import java.util.UUID;

public class SuperSYSDK {
    private static final String TAG = "SuperSYSDK";
    private static final SuperSYSDK instance = new SuperSYSDK();
    private SuperSYInitListener listener;

    public static SuperSYSDK getInstance() {
        return instance;
    }

    public void init(Activity activity, SuperSYInitListener listener) {
        this.listener = listener;
        listener.onInitResult(1, "stand-in SDK ready");
    }

    public void login(Activity activity) {
        SharedPreferences guest = activity.getSharedPreferences("ssy185_guest", Activity.MODE_PRIVATE);
        String userID = guest.getString("userID", null);
        if (userID == null) {
            userID = UUID.randomUUID().toString();
            guest.edit().putString("userID", userID).apply();
        }
        listener.onLoginResult(4, userID, UUID.randomUUID().toString());
    }

    public void logout() {
        listener.onLogout();
    }

    public void pay(Activity activity, PayParams params) {
        Log.d(TAG, "pay: " + params);
        listener.onPayResult(11, "this build takes no payment");
    }

    public void submitExtraData(UserExtraData data) {
        Log.d(TAG, "submitExtraData " + data);
    }

    public void exitSDK(SuperSYExitListener exitListener) {
        exitListener.onGameExit();
    }

    public void onStart() {}
    public void onRestart() {}
    public void onResume() {}
    public void onPause() {}
    public void onStop() {}
    public void onDestroy() {}
    public void onNewIntent(Intent intent) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public void onConfigurationChanged(Configuration newConfig) {}
    public void onBackPressed() {}
}
