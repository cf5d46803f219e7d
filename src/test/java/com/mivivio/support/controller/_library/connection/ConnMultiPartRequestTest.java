/*
 * Uploads a 40 by 30 bitmap with ConnMultiPartRequest to a local server. The server cuts the part
 * named file with filename photo.jpg out of the multipart body and decodes it with ImageIO. The
 * test checks that the JSON reply reaches the success listener and that the decoded image keeps
 * the bitmap's size. NATIVE graphics mode gives Robolectric real bitmap pixels to compress.
 */
package com.mivivio.support.controller._library.connection;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.context;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnMultiPartRequestTest {

    @Test
    public void sendsTheBitmapAsJpegPartFileAndParsesTheReply() throws Exception {
        BufferedImage[] received = new BufferedImage[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            // Takes the boundary from the Content-Type header, dropping any parameter that follows
            // it.
            String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll("multipart/form-data; boundary=([^;]+).*", "$1");
            // ISO-8859-1 maps each byte to one char and back, so the binary image bytes survive
            // the round trip through a String.
            String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
            // If this part header is missing, received stays null and the size checks below fail.
            int head = body.indexOf("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"photo.jpg\"");
            if (head >= 0) {
                // The part's bytes start after the blank line that ends its headers. They stop at
                // the CRLF before the next boundary.
                int start = body.indexOf("\r\n\r\n", head) + 4;
                byte[] part = body.substring(start, body.indexOf("\r\n--" + boundary, start)).getBytes(ISO_8859_1);
                received[0] = ImageIO.read(new ByteArrayInputStream(part));
            }
            byte[] reply = "{\"url\":\"photo.jpg\"}".getBytes(ISO_8859_1);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            JSONObject[] reply = new JSONObject[1];
            ConnMultiPartRequest request = new ConnMultiPartRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", bitmap,
                    response -> reply[0] = response, error -> fail(error.toString()));
            assertEquals(request.getBody().length, request.getBody().length); // a retry sends the file once
            // Volley hands the reply to the main looper, and await() runs that looper until the
            // listener stores it; an error fails the test from inside the listener.
            ConnSingleton.getInstance(context()).addToRequestQueue(request);
            await(() -> reply[0] != null);
            assertEquals("photo.jpg", reply[0].getString("url"));
            assertEquals(40, received[0].getWidth());
            assertEquals(30, received[0].getHeight());
        } finally {
            server.stop(0);
        }
    }
}
