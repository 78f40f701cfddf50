/*
 * Robolectric tests that drive the zzjbout activity through its ActivityController. The game's
 * side is played by EgretGameEngine.callRuntimeInterface, and the SDK's answers are faked by
 * calling the listener pulled out of the SuperSYSDK singleton. Results are read from the engine's
 * option map, ShadowLog entries under the tags the engine and SDK log with, toasts, and the latest
 * dialog. One test serves the release zip from a local HttpServer and flips static fields,
 * restoring them afterwards.
 */
package org.egret.java.zzjbout;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.ssy185.sdk.SuperSYInitListener;
import com.ssy185.sdk.SuperSYSDK;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class zzjboutTest {
    private ActivityController<zzjbout> controller;
    private zzjbout activity;
    private EgretGameEngine engine;

    /**
     * setup() takes the activity through create, start and resume, so the engine already exists.
     * Every test calls this first because the helpers read engine. Calling it again builds a new
     * activity and replaces both fields.
     */
    private void start() {
        controller = Robolectric.buildActivity(zzjbout.class).setup();
        activity = controller.get();
        engine = getField(activity, "gameEngine");
    }

    /**
     * getField returns the engine's own map, so a read after a later call sees the updated values.
     */
    private HashMap<String, Object> options() {
        return getField(engine, "options");
    }

    /**
     * The listener is stored by init, and calling it directly lets a test fake any SDK answer.
     */
    private static SuperSYInitListener sdkListener() {
        return getField(SuperSYSDK.getInstance(), "listener");
    }

    /**
     * Keeps only message texts in logging order, so tests can compare whole lists or use contains.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the main looper each round so
     * that runOnUiThread posts from HotUpdate's thread run. On timeout it returns quietly, and the
     * asserts that follow report the failure.
     */
    private static void await(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.get(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Test
    public void startsTheGameInTheEngine() {
        start();
        View engineView = engine.game_engine_get_view();
        // Expects the engine view as the first child of the content frame, with the loading view
        // inside it.
        assertSame(engineView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(((ViewGroup) engineView).getChildAt(0) instanceof GameLoadingView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        HashMap<String, Object> options = options();
        assertEquals(new File(activity.getFilesDir(), "egret").getAbsolutePath(), options.get("egret.runtime.egretRoot"));
        assertEquals("local", options.get("egret.runtime.gameId"));
        assertEquals("https://res.game.example:82/game_patch/index.php", options.get("egret.runtime.loaderUrl"));
        assertEquals("", options.get("egret.runtime.updateUrl"));
        assertEquals("game_code_181106114654.zip", options.get("egret.runtime.publishZip"));
        // Init is answered synchronously with code 1 during start, so the flag is already true
        // here.
        assertTrue((boolean) getField(activity, "isInit"));
    }

    @Test
    public void answersTheGameOnEgretInterface() throws Exception {
        start();
        engine.callRuntimeInterface("RuntimeInterface", "hello runtime");
        // The message should be logged under the zzjbout tag, and a reply sent through
        // callEgretInterface appears in the engine log as name:message.
        assertTrue(logs("zzjbout").contains("hello runtime"));
        assertTrue(logs("EgretGameEngine").contains("EgretInterface:A message from runtime"));
    }

    @Test
    public void logsInOnceAfterInitAndAgainWhenItFails() throws Exception {
        start();
        setField(activity, "isInit", false);
        // With isInit forced false, Login should only log the refusal and store no uid.
        engine.callRuntimeInterface("Login", "");
        assertTrue(logs("SuperSYSDK").contains("未初始化sdk"));
        assertNull(options().get("uid"));

        setField(activity, "isInit", true);
        // SuperSYSDK.login answers code 4 with a guest userID kept in shared preferences and a
        // fresh random token. The activity should store both and tell the game Login:0.
        engine.callRuntimeInterface("Login", "");
        Object token = options().get("token");
        assertNotNull(options().get("uid"));
        assertNotNull(token);
        assertTrue(logs("EgretGameEngine").contains("Login:0"));
        engine.callRuntimeInterface("Login", "");
        // Every real login makes a new UUID token, so getting the same instance proves the second
        // Login did not sign in again.
        assertSame(token, options().get("token"));

        setField(activity, "isLogin", false);
        // With isLogin cleared, a failed result (code 5) should show the toast and trigger a new
        // login, which the changed token proves.
        sdkListener().onLoginResult(5, null, null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertNotSame(token, options().get("token"));
    }

    @Test
    public void logoutAndSwitchAccountReachTheGame() {
        start();
        sdkListener().onLogout();
        sdkListener().onSwitchAccount("u2", "t2");
        assertEquals("u2", options().get("uid"));
        assertEquals("t2", options().get("token"));
        // onResume comes from start(). Logout reaches the game with an empty message, and the
        // switch both stores the new uid and token and reports code 0.
        assertEquals(Arrays.asList("onResume", "Logout:", "SwitchAccount:0"), logs("EgretGameEngine"));
    }

    @Test
    public void submitsRoleDataByType() throws Exception {
        start();
        for (String type : new String[] {"1", "2", "3", "9"}) {
            engine.callRuntimeInterface("SubmitData", type + ",r1,Bob,12,7,S7,300,x,3");
        }
        // This follows UserExtraData.toString order: dataType, serverID, serverName, roleID,
        // roleName, roleLevel, moneyNum, vip, create time, level-up time. A type 1 record carries
        // only server ID 7.
        String typeOne = "1,7,null,null,null,null,0,null,0,0";
        // From "r1,Bob,12,7,S7,300,x,3" the role becomes server 7 S7, role r1 Bob level 12, money
        // 300, vip 3. The x field does not appear.
        String role = "7,S7,r1,Bob,12,300,3,";
        // (?s) lets .* span other log lines. The expected order interleaves type 1 records with
        // role records of types 3, 2 and 4. \d{10} requires the create or level-up time as a
        // ten-digit number, which means seconds, while the other time stays 0.
        assertTrue(String.join("\n", logs("SuperSYSDK")).matches("(?s).*submitExtraData " + typeOne
                + "\nsubmitExtraData 3," + role + "0,0\nsubmitExtraData " + typeOne
                + "\nsubmitExtraData 2," + role + "\\d{10},0\nsubmitExtraData 4," + role + "0,\\d{10}"
                + "\nsubmitExtraData " + typeOne + ".*"));
    }

    @Test
    public void paysOnlyWhenLoggedIn() throws Exception {
        start();
        // This order string holds no coin count or role level. The SubmitData call below supplies
        // 300 and 12 for the expected pay line.
        String order = "p1,Gems,6.00,a,60 gems,b,c,r1,Bob,d,e,3,f,7,S7,ext";
        engine.callRuntimeInterface("Pay", order);
        // Before login, Pay should only log the refusal without calling SuperSYSDK.pay.
        assertTrue(logs("SuperSYSDK").contains("还未登陆SDK"));

        engine.callRuntimeInterface("SubmitData", "1,r1,Bob,12,7,S7,300,x,3");
        engine.callRuntimeInterface("Login", "");
        engine.callRuntimeInterface("Pay", order);
        List<String> sdkLogs = logs("SuperSYSDK");
        // Exactly one pay line proves the first Pay never reached the SDK.
        assertEquals(1, sdkLogs.stream().filter(m -> m.startsWith("pay:")).count());
        // This follows PayParams.toString order. Price 6.00 prints as the float 6.0, and buy count
        // 1 is not in the order string.
        assertTrue(sdkLogs.contains("pay: p1,Gems,60 gems,6.0,1,300,r1,Bob,12,7,S7,3,ext"));
        // SuperSYSDK.pay answers code 11, and the activity is expected to log the failure text
        // under the SDK tag.
        assertTrue(sdkLogs.contains("支付失败"));
    }

    @Test
    public void backKeyAsksBeforeExitAndCancelGoesOn() {
        start();
        // Both key-down and key-up are sent, and the dialog is expected after the full press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出确认", shadowOf(dialog).getTitle());
        assertEquals("是否确定要退出游戏", shadowOf(dialog).getMessage());
        assertEquals("确定", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Dismissal is posted to the looper, so it runs only after idling.
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngine() {
        start();
        // This runs a full background-and-return cycle. The log expected below shows pause and
        // resume reaching the engine but no onStop.
        controller.pause().stop().restart().start().resume();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // ActivityController recreates the activity unless it handles the change itself, so the
        // same instance means the rotation is handled in place.
        assertSame(activity, controller.get());
        assertEquals(Arrays.asList("onResume", "onPause", "onResume"), logs("EgretGameEngine"));
    }

    @Test
    public void hotUpdateDownloadsTheGameThenStartsIt() throws Exception {
        byte[] zip = {'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/local.zip", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        String address = HotUpdate.publishZipUrl;
        // Guards that the saved default is the real address before it is overwritten. The finally
        // block restores it.
        assertTrue(address.startsWith("https://"));
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        // This static flag routes start through HotUpdate. It is reset in finally so later tests
        // start normally.
        setStaticField(zzjbout.class, "UseCustomHotUpdate", true);
        try {
            HotUpdate.publishZipUrl = host + "/%s.zip";
            start();
            ProgressBar bar = activity.findViewById(com.zzjb.bt.R.id.bar);
            await(() -> getField(activity, "engineInited"));
            // The server sends the length, so the last chunk yields done*100/length = 100.
            assertEquals(100, bar.getProgress());
            assertSame(engine.game_engine_get_view(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
            File saved = new File(activity.getFilesDir(), "egret/local.zip");
            assertArrayEquals(zip, Files.readAllBytes(saved.toPath()));
            // After a hot update, the game is expected to load from the saved zip path instead of
            // a loader URL.
            assertEquals("", options().get("egret.runtime.loaderUrl"));
            assertEquals(saved.getAbsolutePath(), options().get("egret.runtime.updateUrl"));

            // The path no longer matches the /local.zip context, so HttpServer answers 404 and the
            // download fails.
            HotUpdate.publishZipUrl = host + "/missing/%s.zip";
            start();
            await(() -> ShadowToast.shownToastCount() > 0);
            assertEquals("游戏下载失败", ShadowToast.getTextOfLatestToast());
            assertNotNull(activity.findViewById(com.zzjb.bt.R.id.bar));
            assertFalse((boolean) getField(activity, "engineInited"));
            // game_engine_init never ran on failure, so the engine still has no view.
            assertNull(engine.game_engine_get_view());
        } finally {
            setStaticField(zzjbout.class, "UseCustomHotUpdate", false);
            HotUpdate.publishZipUrl = address;
            server.stop(0);
        }
    }
}
