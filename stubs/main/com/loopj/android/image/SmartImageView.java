// Stand-in for the SmartImageView library: an ImageView that loads a signed image URL of the
// app's API in the background and shows it.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.priroria.framework.ConnectionSettings;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SmartImageView extends ImageView {
    private String url;

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call downloads again on a new thread with no image cache, whereas the SmartImageView
     * library caches loaded images.
     */
    public void setImageUrl(final String url, final String signature, Context context) {
        this.url = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, signature);
                if (bitmap != null) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // A later call for another URL wins over this one.
                            if (url.equals(SmartImageView.this.url)) {
                                setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private static Bitmap load(String url, String signature) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty(ConnectionSettings.X_SIGNATURE_HEADER, signature);
            connection.setRequestProperty(ConnectionSettings.X_KEY_HEADER, ConnectionSettings.X_KEY_HEADER_VALUE);
            connection.setRequestProperty(ConnectionSettings.X_CLIENT, ConnectionSettings.X_CLIENT_ID);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = connection.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
