/*
 * A FrameLayout that inflates the loading_view layout into itself when constructed, and is then
 * shown inside the engine's view.
 */
package org.egret.java.zzjbout;

import android.content.Context;
import android.widget.FrameLayout;

import com.zzjb.bt.R;

/** 游戏加载时显示的界面 */
public class GameLoadingView extends FrameLayout {
    public GameLoadingView(Context context) {
        super(context);
        inflate(context, R.layout.loading_view, this);
    }
}
