/*
 * Downloads an image over a blocking URL connection and wraps the decoded Bitmap in a
 * BitmapDrawable using the context's resources; on Android's main thread the network call throws.
 */
package com.mivivio.support.controller._library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DrawableUtil {

    public static Drawable drawableFromUrl(Context context, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.connect();
        InputStream in = connection.getInputStream();
        // decodeStream returns null for data it cannot decode, giving a drawable with no bitmap
        // rather than an exception.
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        connection.disconnect();
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
