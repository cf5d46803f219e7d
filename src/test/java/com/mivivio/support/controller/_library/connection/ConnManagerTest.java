/*
 * Sends ConnManager's GET and POST requests through the shared ConnSingleton queue to a local HTTP
 * server, and checks the status and JSON that reach ConnCallback. The callback writes both into
 * got. send() clears the status, queues the request, runs the main looper until a status arrives
 * and compares it. The second test skips the network and feeds each Volley error type straight to
 * deliverError.
 */
package com.mivivio.support.controller._library.connection;

import static com.mivivio.support.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.android.volley.*;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ConnManagerTest {

    /**
     * Slot 0 is the last status and slot 1 the last response JSON or null; send() resets only the
     * status, since that is what await() polls.
     */
    private final Object[] got = new Object[2];
    private final ConnCallback callback = new ConnCallback() {
        @Override
        public void callback(int status, HashMap<String, String> params, JSONObject response) {
            got[0] = status;
            got[1] = response;
        }
    };

    private void send(Request<?> request, int status) {
        got[0] = null;
        ConnSingleton.getInstance(context()).addToRequestQueue(request);
        await(() -> got[0] != null);
        assertEquals(status, got[0]);
    }

    @Test
    public void getSendsQueryStringAndPostSendsFormParams() throws Exception {
        // Query string, Content-Type header and body of the latest request the server received.
        String[] seen = new String[3];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen[0] = ex.getRequestURI().getRawQuery();
            seen[1] = ex.getRequestHeaders().getFirst("Content-Type");
            seen[2] = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            String path = ex.getRequestURI().getPath();
            // The /html path answers 503 with a body that is not JSON. /fallo answers 500 and
            // every other path answers 200, both with the JSON {"code":1001}.
            byte[] reply = (path.equals("/html") ? "<html>503</html>" : "{\"code\":1001}").getBytes(UTF_8);
            ex.sendResponseHeaders(path.equals("/html") ? 503 : path.equals("/fallo") ? 500 : 200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            ConnManager manager = new ConnManager(context());
            HashMap<String, String> params = new HashMap<>(Map.of("email", "lucia", "lang", "es", "name", "Lucía G"));
            send(manager.getRequest(url + "/customer", params, callback), ConnManager.API_OK);
            // GET puts the params in the query string, in any order. It percent-encodes the í as
            // UTF-8 bytes and the space as %20.
            assertEquals(Set.of("email=lucia", "lang=es", "name=Luc%C3%ADa%20G"), Set.of(seen[0].split("&")));
            assertEquals(1001, ((JSONObject) got[1]).getInt("code"));

            // POST sends no query string and puts the same params in a form-encoded body, where
            // the space becomes '+'.
            send(manager.postRequest(url + "/customer", params, callback), ConnManager.API_OK);
            assertNull(seen[0]);
            assertTrue(seen[1].startsWith("application/x-www-form-urlencoded"));
            assertEquals(Set.of("email=lucia", "lang=es", "name=Luc%C3%ADa+G"), Set.of(seen[2].split("&")));

            // A 500 maps to API_SERVER, yet its JSON body still reaches the callback.
            send(manager.postRequest(url + "/fallo", params, callback), ConnManager.API_SERVER);
            assertEquals(1001, ((JSONObject) got[1]).getInt("code"));
            // When the body does not parse, the status is still API_SERVER and the response is
            // null, for GET and POST alike.
            send(manager.getRequest(url + "/html", params, callback), ConnManager.API_SERVER); // not JSON
            assertNull(got[1]);
            send(manager.postRequest(url + "/html", params, callback), ConnManager.API_SERVER);
            assertNull(got[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void eachErrorTypeMapsToItsStatus() throws Exception {
        NetworkResponse body = new NetworkResponse(401, "{\"code\":1}".getBytes(UTF_8), false, 0, List.of());
        VolleyError[] errors = {new TimeoutError(), new NoConnectionError(), new AuthFailureError(body),
                new ServerError(), new NetworkError(), new ParseError()};
        ConnManager manager = new ConnManager(context());
        // The empty URL and null params are never used for sending: deliverError hands each error
        // straight to the request's error listener.
        for (Request<?> request : List.of(manager.getRequest("", null, callback), manager.postRequest("", null, callback))) {
            for (int i = 0; i < errors.length; i++) {
                request.deliverError(errors[i]); // API_TIME_OUT (1) to API_PARSE (6), in this order
                assertEquals(i + 1, got[0]);
                // Only AuthFailureError, at index 2, carries a NetworkResponse, so it is the one
                // case whose 401 JSON body reaches the callback as a response.
                assertEquals(i == 2, got[1] != null);
            }
        }
    }
}
