/*
 * Serves a 3 by 2 PNG from a local HTTP server and checks that drawableFromUrl returns a
 * BitmapDrawable of the same size. It also checks that a path with no handler makes the call throw
 * IOException. NATIVE graphics mode lets Robolectric decode the PNG into a bitmap with real
 * dimensions.
 */
package com.mivivio.support.controller._library.util;

import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableUtilTest {

    @Test
    public void loadsAnImageFromAServer() throws Exception {
        BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logo.png", ex -> {
            // The length is sent ahead of the body, so the client reads a body of fixed size.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Bitmap bitmap = ((BitmapDrawable) DrawableUtil.drawableFromUrl(context(), base + "/logo.png")).getBitmap();
            assertEquals(3, bitmap.getWidth());
            assertEquals(2, bitmap.getHeight());
            // The server answers an unregistered path with 404, which the HTTP client raises as an
            // IOException.
            assertThrows(IOException.class, () -> DrawableUtil.drawableFromUrl(context(), base + "/none.png"));
        } finally {
            server.stop(0);
        }
    }
}
