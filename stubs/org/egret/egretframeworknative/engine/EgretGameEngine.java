// Stand-in for the Egret runtime, the engine in which the HTML5 game runs; no registry serves it.
// It keeps the options and runtime interfaces it is given, shows the loading view as its view,
// and logs what it would tell the game. callRuntimeInterface plays the game's side.
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.HashMap;

public class EgretGameEngine {
    private static final String TAG = "EgretGameEngine";
    private final HashMap<String, Object> options = new HashMap<String, Object>();
    private final HashMap<String, Object> runtimeInterfaces = new HashMap<String, Object>();
    private View loadingView;
    private FrameLayout view;

    public void game_engine_set_options(HashMap<String, Object> options) {
        this.options.putAll(options);
    }

    public void game_engine_set_loading_view(View loadingView) {
        this.loadingView = loadingView;
    }

    public void game_engine_init(Context context) {
        view = new FrameLayout(context);
        if (loadingView != null) view.addView(loadingView);
    }

    public View game_engine_get_view() {
        return view;
    }

    public void setRuntimeInterface(String name, Object runtimeInterface) {
        runtimeInterfaces.put(name, runtimeInterface);
    }

    public void callEgretInterface(String name, String message) {
        Log.d(TAG, name + ":" + message);
    }

    /** The game's side: calls the runtime interface registered under name. */
    public void callRuntimeInterface(String name, String message) throws Exception {
        Object runtimeInterface = runtimeInterfaces.get(name);
        Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
        callback.setAccessible(true);
        callback.invoke(runtimeInterface, message);
    }

    public void game_engine_onResume() {
        Log.d(TAG, "onResume");
    }

    public void game_engine_onPause() {
        Log.d(TAG, "onPause");
    }

    public void game_engine_onStop() {
        Log.d(TAG, "onStop");
    }
}
