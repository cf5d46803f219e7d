package com.mivivio.support.controller._library.connection;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConnMultiPartRequestTest {

    @Test
    public void sendsTheBitmapAsJpegPartFileAndParsesTheReply() throws Exception {
        BufferedImage[] received = new BufferedImage[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/upload", ex -> {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String boundary = type.replaceAll(".*boundary=([^;]+).*", "$1");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            int head = body.indexOf("Content-Disposition: form-data; name=\"file\"; filename=\"photo.jpg\"");
            if (type.startsWith("multipart/form-data") && head >= 0) {
                int start = body.indexOf("\r\n\r\n", head) + 4;
                String part = body.substring(start, body.indexOf("\r\n--" + boundary, start));
                received[0] = ImageIO.read(new ByteArrayInputStream(part.getBytes(StandardCharsets.ISO_8859_1)));
            }
            byte[] reply = "{\"url\":\"https://cdn.example/photo.jpg\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        try {
            Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            JSONObject[] reply = new JSONObject[1];
            ConnSingleton.getInstance(context()).addToRequestQueue(new ConnMultiPartRequest(
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/upload", bitmap,
                    response -> reply[0] = response, error -> fail(error.toString())));
            await(() -> reply[0] != null);
            assertEquals("https://cdn.example/photo.jpg", reply[0].getString("url"));
            assertEquals(40, received[0].getWidth());
            assertEquals(30, received[0].getHeight());
            assertTrue((received[0].getRGB(20, 15) & 0xFFFFFF) > 0xF0 && (received[0].getRGB(20, 15) & 0xFFFF00) < 0x1000);
        } finally {
            server.stop(0);
        }
    }
}
