/*
 * Downloads a game's release zip over HTTP on a background thread and saves it to
 * filesDir/egret/<gameId>.zip. While the bytes arrive it posts percent progress to an optional
 * ProgressBar on the UI thread. Once the file is written and closed, it hands the saved path to
 * the activity's runGameAfterHotUpdate, also on the UI thread. On an HTTP or I/O failure it logs
 * the error and shows a toast instead, so the game is never started. doLoadGame is the entry point
 * and returns at once. Set the bar first to see every update.
 */
package org.egret.java.zzjbout;

import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 自定义热更新: 下载游戏的发布包, 然后启动游戏 */
public class HotUpdate {
    // 发布包的地址, %s 为 gameId
    static String publishZipUrl = "https://res.game.example:82/game_patch/%s.zip";

    /**
     * Gives the files directory, the UI thread for posting, and the success callback.
     */
    private final zzjbout activity;
    private final String gameId;
    /**
     * setProgressBar writes this field and the runnables posted to the UI thread read it, so
     * volatile makes a write from another thread visible there.
     */
    private volatile ProgressBar progressBar;

    public HotUpdate(zzjbout activity, String gameId) {
        this.activity = activity;
        this.gameId = gameId;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public void doLoadGame() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        // For gameId "local" this is <filesDir>/egret/local.zip, which the test reads back.
        final File zip = new File(new File(activity.getFilesDir(), "egret"), gameId + ".zip");
        try {
            // The %s in publishZipUrl becomes the gameId. The field is static and not final, so
            // tests can repoint it at a local server.
            HttpURLConnection connection = (HttpURLConnection) new URL(String.format(publishZipUrl, gameId)).openConnection();
            // Any non-200 status, for example 404, is turned into an IOException so it takes the
            // same toast path as a network error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length, and the guard in the loop then skips
            // progress entirely.
            long length = connection.getContentLength();
            // FileOutputStream does not create missing folders. If mkdirs fails, the stream
            // constructor throws FileNotFoundException, which is caught below.
            zip.getParentFile().mkdirs();
            // try-with-resources closes both streams before the success callback runs, so the game
            // never sees a half-flushed file.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(zip)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // done is a long, so done*100 cannot overflow. For example, 4096 bytes of 8192
                    // gives 50, and the last chunk gives exactly 100. Each chunk posts one UI
                    // update.
                    if (length > 0) showProgress((int) (done * 100 / length));
                }
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.runGameAfterHotUpdate(zip.getAbsolutePath());
                }
            });
        } catch (IOException e) {
            Log.e("HotUpdate", "下载失败: " + e);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "游戏下载失败", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Views may only be touched on the UI thread. The bar is read there at run time, so a null bar
     * just drops the update.
     */
    private void showProgress(final int percent) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) progressBar.setProgress(percent);
            }
        });
    }
}
