package com.talvirio.sdk.agreement.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.talvirio.sdk.net.util.ThreadPools;

import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads an image from a web URL or a local file path into an ImageView, off the main thread.
 */
public class GlideUtils {

    private static final OkHttpClient client = new OkHttpClient();

    private String url;

    /**
     * Each call returns a new instance, so builder chains never share a url.
     */
    public static GlideUtils with(Context context) {
        return new GlideUtils();
    }

    public GlideUtils load(String url) {
        this.url = url;
        return this;
    }

    public void into(final ImageView imageView) {
        // Copied so the pool task uses the url set before into, even if load is called again on
        // this instance.
        final String source = url;
        ThreadPools.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source);
                if (bitmap != null) {
                    // Posting to the view runs setImageBitmap on the UI thread.
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    private static Bitmap decode(String source) {
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return BitmapFactory.decodeFile(source);
        }
        try (Response response = client.newCall(new Request.Builder().url(source).build()).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            try (InputStream in = response.body().byteStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
