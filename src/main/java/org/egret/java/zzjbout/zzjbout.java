/*
 * Hosts an Egret game engine inside a full-screen Activity and bridges it to SuperSYSDK for
 * initialisation, login, role-data reporting, payment and exit. onCreate either starts the engine
 * at once, with options built by setLoaderUrl and getGameOptions, or shows a loading layout and
 * leaves engine start-up to runGameAfterHotUpdate. The game calls into Java through named runtime
 * interfaces registered in setInterfaces, and Java answers through callEgretInterface. The isInit
 * and isLogin flags, set from SDK callbacks, gate login and pay. The static role fields filled by
 * SubmitData are read later by submitExtraData and pay.
 */
package org.egret.java.zzjbout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ssy185.sdk.PayParams;
import com.ssy185.sdk.SuperSYExitListener;
import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.ssy185.sdk.UserExtraData;
import com.zzjb.bt.R;

import java.io.File;
import java.util.HashMap;

import org.egret.egretframeworknative.engine.EgretGameEngine;

public class zzjbout extends Activity {
    /**
     * Each lifecycle override here hands the event to the SDK singleton before the Activity's own
     * handling runs.
     */
    @Override

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SuperSYSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SuperSYSDK.getInstance().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SuperSYSDK.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

      //设置loaderUrl和updateUrl的地址
    private void setLoaderUrl(int loaderType)
    {
        // Picks the engine's loader and update URLs. Type 1 uses a remote loader with no update
        // URL, type 2 leaves both empty, and any other value loads from the bundled publish zip
        // name. onCreate only ever passes 1.
        switch(loaderType) {
            case 1:
                loaderUrl = "https://res.game.example:82/game_patch/index.php";
                updateUrl = "";
                break;
            case 2:
                loaderUrl = "";
                updateUrl="";
                break;
            default:
                loaderUrl = EGRET_PUBLISH_ZIP;
                updateUrl = "";
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must run before any setContentView call below, or the platform throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The engine root is an "egret" folder under the app's private files directory.
        egretRoot = new File(getFilesDir(), EGRET_ROOT).getAbsolutePath();
        gameId = "local";

        gameEngine = new EgretGameEngine();
        mAct = this;

        // UseCustomHotUpdate chooses between starting the engine now and first showing a progress
        // layout driven by HotUpdate.
        if(!UseCustomHotUpdate) {
            setLoaderUrl(1);
            // Options are read from loaderUrl and updateUrl, so setLoaderUrl must run first.
            // Handlers are registered before game_engine_init so they are in place when the engine
            // starts.
            gameEngine.game_engine_set_options(getGameOptions());
            gameEngine.game_engine_set_loading_view(new GameLoadingView(this));
            setInterfaces();
            gameEngine.game_engine_init(this);
            // engineInited is what lets onResume, onPause and the exit dialog touch the engine.
            engineInited = true;
            setContentView(gameEngine.game_engine_get_view());
        }
        else
        {
            // In this branch the engine is not initialised here. engineInited stays false until
            // runGameAfterHotUpdate runs.
            setContentView(R.layout.loading_view);
            hotUpdate = new HotUpdate(this, gameId);
            hotUpdate.doLoadGame();
            hotUpdate.setProgressBar(findViewById(R.id.bar));
        }
        // SDK init runs in both branches. Its result arrives asynchronously, and until code 1
        // arrives, login() only logs.
        initSDK();
    }

    void initSDK()
    {
        SuperSYSDK.getInstance().init(this, new SuperSYInitListener() {
            @Override
            public void onInitResult(int code, String msg) {
                Log.d("SuperSYSDK","init result.code:"+code+";msg:"+msg);
                switch (code){
                    case 1:
                        // isInit is set only on code 1. On code 2 it stays false, so every later
                        // login attempt is refused.
                        isInit = true;
                        Log.d("SuperSYSDK","初始化成功");
                        break;
                    case 2:
                        Log.d("SuperSYSDK","初始化失败");
                        break;
                }
            }

            @Override
            public void onLoginResult(int code, String userID, String token) {
                switch (code){
                    // Code 4 is a successful login. The uid and token are pushed into the engine
                    // as options before the game is told through "Login" with "0", so the game can
                    // read them when it reacts.
                    case 4:
                        Log.d("userID",userID);
                        isLogin = true;
                        HashMap<String, Object> options= new HashMap<>();
                        options.put("uid", userID);
                        options.put("token", token);
                        gameEngine.game_engine_set_options(options);
                        gameEngine.callEgretInterface("Login", "0");
                        break;
                    case 5:
                        // Code 5 shows a failure toast and immediately calls login() again. Since
                        // isLogin is still false and isInit is true, this reopens the SDK login
                        // screen.
                        Toast.makeText(mAct, "登录失败", Toast.LENGTH_LONG).show();
                        login();
                        break;
                }
            }

            @Override
            public void onLogout() {
                // Clearing isLogin makes the next game "Login" call reopen SDK login and makes
                // pay() refuse until then.
                isLogin = false;
                gameEngine.callEgretInterface("Logout", "");
            }

            @Override
            public void onPayResult(int code, String msg) {
                Log.d("SuperSYSDK","pay result. code:"+code+";msg:"+msg);
                // Pay results are only logged. Nothing is sent back to the game from here.
                switch (code){
                    case 33:
                        Log.d("SuperSYSDK","支付取消");
                        break;
                    case 11:
                        Log.d("SuperSYSDK","支付失败");
                        break;
                    case 10:
                        Log.d("SuperSYSDK","支付成功");
                        break;
                    case 34:
                        Log.d("SuperSYSDK","未知错误");
                        break;
                }
            }

            @Override
            public void onSwitchAccount(String uid,String token) {
                // Handled like a successful login, but the game is notified through
                // "SwitchAccount".
                isLogin = true;
                HashMap<String, Object> options= new HashMap<>();
                options.put("uid", uid);
                options.put("token", token);
                gameEngine.game_engine_set_options(options);
                gameEngine.callEgretInterface("SwitchAccount", "0");
            }
        });
    }

    /**
     * Reads loaderUrl and updateUrl at call time, so whichever of setLoaderUrl or
     * runGameAfterHotUpdate assigns them must run first.
     */
    private HashMap<String, Object> getGameOptions() {
        HashMap<String, Object> options = new HashMap<String, Object>();
        options.put("egret.runtime.egretRoot", egretRoot);
        options.put("egret.runtime.gameId", gameId);
        options.put("egret.runtime.loaderUrl", loaderUrl);
        options.put("egret.runtime.updateUrl", updateUrl);
        options.put("egret.runtime.publishZip", EGRET_PUBLISH_ZIP);
        return options;
    }

    @Override
    public void onStart() {
        SuperSYSDK.getInstance().onStart();
        super.onStart();
    }

    @Override
    public void onResume() {
        SuperSYSDK.getInstance().onResume();
        super.onResume();
        // When the hot update path has not yet started the engine, only the SDK and Activity are
        // resumed.
        if (engineInited) {
            gameEngine.game_engine_onResume();
        }
    }

    @Override
    public void onPause() {
        SuperSYSDK.getInstance().onPause();
        super.onPause();
        if (engineInited) {
            gameEngine.game_engine_onPause();
        }
    }
    @Override
    public void onStop() {
        SuperSYSDK.getInstance().onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        SuperSYSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SuperSYSDK.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        SuperSYSDK.getInstance().onRestart();
        super.onRestart();
    }

    private void setInterfaces() {

        // Test channel: logs the game's message and replies on "EgretInterface".
        gameEngine.setRuntimeInterface("RuntimeInterface", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                Log.d(TAG, message);
                gameEngine.callEgretInterface("EgretInterface", "A message from runtime");
            }
        });

        gameEngine.setRuntimeInterface("Login", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                login();
            }
        });

        // Expects a comma-separated message: 0 type, 1 role id, 2 role name, 3 level, 4 server id,
        // 5 server name, 6 money, 8 vip; index 7 is not read. Fields are stored in the static role
        // fields before any report is sent, so every report uses this message's values.
        gameEngine.setRuntimeInterface("SubmitData", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                Log.i("submitLogin", message);
                String[] data = message.split(",");
                MoneyNum = Integer.parseInt(data[6]);
                RoleID = data[1];
                RoleName = data[2];
                RoleLevel = data[3];
                ServerID = Integer.parseInt(data[4]);
                ServerName = data[5];
                Vip = data[8];

                String type = data[0];
                // Type 1 reports server selection (1) then entering the game (3). Type 2 reports 1
                // then role creation (2). Type 3 reports level-up (4). Any other type reports only
                // 1.
                if (type.equals("1")){
                    submitExtraData(1);
                    submitExtraData(3);
                } else if (type.equals("2")){
                    submitExtraData(1);
                    // Timestamps are in seconds. They are stamped just before the report that uses
                    // them, because submitExtraData resets them to 0 afterwards.
                    RoleCreateTime = System.currentTimeMillis() / 1000;
                    submitExtraData(2);
                } else if (type.equals("3")){
                    RoleLevelUpTime = System.currentTimeMillis() / 1000;
                    submitExtraData(4);
                } else {
                    submitExtraData(1);
                }
            }
        });

        gameEngine.setRuntimeInterface("Pay", new IRuntimeInterface() {
            @Override
            public void callback(String message) {
                pay(message);
            }
        });
    }

    private void login(){
        if (!isLogin) {
            if (!isInit){
                Log.d("SuperSYSDK","未初始化sdk");
            }else {
                SuperSYSDK.getInstance().login(this);
            }
        }
    }

    private void logout(){
        if (isLogin){
            isLogin = false;
            SuperSYSDK.getInstance().logout();
        }
    }

    /**
     * Type 1 carries only the server ID, and every other type carries the full role data. A create
     * or level-up time is attached only when non-zero and is then cleared, so it goes with exactly
     * one report. For example, SubmitData type 2 sends report 1, then report 2 with the create
     * time, leaving both times at 0.
     */
    private void submitExtraData(int type){

        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setServerID(ServerID);

        if( 1 != type )
        {
            data.setMoneyNum(MoneyNum);
            data.setRoleID(RoleID);
            data.setRoleName(RoleName);
            data.setRoleLevel(RoleLevel);
            if( RoleCreateTime != 0)
                data.setRoleCreateTime(RoleCreateTime);
            if( RoleLevelUpTime != 0)
                data.setRoleLevelUpTime(RoleLevelUpTime);
            data.setServerName(ServerName);
            data.setVip(Vip);
        }
        RoleCreateTime = 0;
        RoleLevelUpTime = 0;
        SuperSYSDK.getInstance().submitExtraData(data);
    }

    private void pay(String message){
        // Payment is refused until an SDK login has succeeded. The game is not told when this
        // happens.
        if (!isLogin) {
            Log.d("SuperSYSDK","还未登陆SDK");
            return;
        }

        // Reads message indices 0 product id, 1 name, 2 price, 4 description, 7 role id, 8 role
        // name, 11 vip, 13 server id, 14 server name and 15 extension, so it needs at least 16
        // fields. Coin count and role level come from the last SubmitData, not from this message.
        String[] data = message.split(",");
        PayParams params = new PayParams();
        params.setBuyNum(1);

        params.setCoinNum(MoneyNum);
        // Rounds the price to two decimals: "9.999" parses to about 9.999, times 100 gives 999.9,
        // which rounds to 1000, so the price becomes 10.0.
        params.setPrice(Math.round(Float.parseFloat(data[2])*100)/100f);
        params.setProductId(data[0]);
        params.setProductName(data[1]);
        params.setProductDesc(data[4]);

        params.setRoleId(data[7]);
        // The level kept as text by SubmitData must parse as an integer here.
        params.setRoleLevel(Integer.parseInt(RoleLevel));
        params.setRoleName(data[8]);
        params.setServerId(data[13]);
        params.setServerName(data[14]);
        params.setVip(data[11]);
        params.setExtension(data[15]);

        SuperSYSDK.getInstance().pay(this, params);
    }

    public void exit(){
        // The SDK decides whether to hand exit back to the game through onGameExit. There the game
        // shows its own confirmation dialog.
        SuperSYSDK.getInstance().exitSDK(new SuperSYExitListener() {
            @Override
            public void onGameExit() {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(mAct);
                alertDialog.setTitle("退出确认");
                alertDialog.setMessage("是否确定要退出游戏");
                alertDialog.setCancelable(true);
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming sends an exit report (type 5) with the current role data,
                        // stops the engine if it was started, finishes the Activity and ends the
                        // process.
                        submitExtraData(5);
                        if (engineInited)gameEngine.game_engine_onStop();
                        mAct.finish();
                        System.exit(0);
                    }
                });
                alertDialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();

            }
        });

    }

    /** 按键处理 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed to the SDK exit flow. Every other key gets
        // default handling.
        boolean ret = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                exit();
                ret = true;
            }
            break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    /**
     * Performs the engine start-up that the hot update branch of onCreate deferred. It clears the
     * loader URL and uses the given zip URL as the update URL. No custom loading view is set here.
     */
    public void runGameAfterHotUpdate(String publishZipUrl) {
        this.loaderUrl = "";
        this.updateUrl = publishZipUrl;

        gameEngine.game_engine_set_options(getGameOptions());
        setInterfaces();
        gameEngine.game_engine_init(this);
        engineInited = true;
        setContentView(gameEngine.game_engine_get_view());
    }

    private interface IRuntimeInterface {
        void callback(String message);
    }

    private boolean bUsingPlugin = false;
    /**
     * Set once the engine has been initialised, either in onCreate or in runGameAfterHotUpdate.
     */
    private boolean engineInited = false;
    private String egretRoot;
    private String gameId;
    private String loaderUrl;
    private String updateUrl;

    private EgretGameEngine gameEngine;
    private HotUpdate hotUpdate = null;

    private static final String EGRET_ROOT = "egret";
    private static final String EGRET_PUBLISH_ZIP = "game_code_181106114654.zip";

    /**
     * Static and false unless changed elsewhere, so onCreate takes the immediate engine start
     * branch.
     */
    private static boolean UseCustomHotUpdate = false;

    /**
     * isLogin tracks the SDK session and gates login and pay. isInit records a successful SDK
     * init.
     */
    private boolean isLogin = false;
    private boolean isInit = false;

    /**
     * Static role state is shared between the SubmitData handler, submitExtraData and pay. It
     * stays until the next SubmitData overwrites it.
     */
    public static int MoneyNum;
    public static String RoleID;
    public static String RoleName;
    public static String RoleLevel;
    public static int ServerID;
    public static String ServerName;
    /**
     * A value of 0 means "not set", and submitExtraData skips it.
     */
    public static long RoleCreateTime;
    public static long RoleLevelUpTime;
    public static String Vip;

    protected static final String TAG = "zzjbout";
    /**
     * Set in onCreate. The anonymous listeners use it as the context for toasts and the exit
     * dialog, and to finish the Activity.
     */
    private static Activity mAct = null;
}
