/*
 * Shared singleton over one OkHttpClient. It offers a blocking status probe and an asynchronous
 * file download into the FileCacheManager root. Each download reports through DownloadCallback
 * once. The report comes from an OkHttp dispatcher thread, or from the calling thread when the URL
 * is malformed.
 */
package com.talvirio.sdk.http;

import android.content.Context;

import com.talvirio.sdk.ads.cache.DownloadCallback;
import com.talvirio.sdk.ads.cache.FileCacheManager;
import com.talvirio.sdk.utils.KeyValueStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Downloader {

    private static final Downloader instance = new Downloader();

    /**
     * One client serves all calls, so its connection pool and threads are reused.
     */
    private final OkHttpClient client = new OkHttpClient();

    public static Downloader getInstance() {
        return instance;
    }

    /**
     * Blocking GET; the HTTP status, or -1 when the request fails.
     */
    public int getResponseCode(String url) {
        // execute() blocks, so call this off the main thread. Closing the response frees its
        // connection.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.code();
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Downloads the URL in the background to root/relativeDir/fileName and calls back once with
     * the saved path, or "-1" on failure. The saved file's size is recorded under its file name
     * in the store "mmkv_&lt;tag&gt;_file_size" ("mmkv_dsp_file_size", "mmkv_offline_file_size"),
     * which DspWebViewClient checks before it serves the cached file.
     */
    public void download(Context context, final String url, final String fileName, String relativeDir, final String tag, final DownloadCallback callback) {
        // Root and relativeDir are joined with no separator added, so the slash between them must
        // come from one of them.
        final File file = new File(FileCacheManager.getInstance(context).getRootPath() + relativeDir, fileName);
        final KeyValueStore store = KeyValueStore.getInstance(context);
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL makes the builder throw; the callback still fires, but
            // synchronously.
            callback.onDownloadResult("-1", url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onDownloadResult("-1", url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    // Any non-2xx status counts as a failure, and no file is written.
                    if (!r.isSuccessful()) {
                        callback.onDownloadResult("-1", url);
                        return;
                    }
                    // If the directory still can't be made, FileOutputStream throws and the catch
                    // below reports the failure.
                    file.getParentFile().mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                        }
                    }
                    // This runs after both streams are closed, so the recorded size is the full
                    // written length.
                    store.putLong("mmkv_" + tag + "_file_size", fileName, file.length());
                    callback.onDownloadResult(file.getAbsolutePath(), url);
                } catch (IOException e) {
                    // Removes the partial file. Its size was never recorded, because the error
                    // struck before the store write.
                    file.delete();
                    callback.onDownloadResult("-1", url);
                }
            }
        });
    }
}
