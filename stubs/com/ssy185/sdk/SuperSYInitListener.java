// Stand-in for the ssy185 channel SDK's listener of its init, login, account and pay answers.
package com.ssy185.sdk;

public interface SuperSYInitListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String userID, String token);

    void onLogout();

    void onPayResult(int code, String msg);

    void onSwitchAccount(String uid, String token);
}
