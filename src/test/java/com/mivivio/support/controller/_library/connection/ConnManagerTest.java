package com.mivivio.support.controller._library.connection;

import static com.mivivio.support.TestSupport.await;
import static com.mivivio.support.TestSupport.context;
import static org.junit.Assert.*;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnManagerTest {

    private HttpServer server;
    private String url;
    private final Object[] got = new Object[3];
    private final ConnCallback callback = new ConnCallback() {
        @Override
        public void callback(int status, HashMap<String, String> params, JSONObject response) {
            got[0] = status;
            got[1] = params;
            got[2] = response;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                byte[] reply = new JSONObject()
                        .put("method", ex.getRequestMethod())
                        .put("query", ex.getRequestURI().getRawQuery())
                        .put("type", ex.getRequestHeaders().getFirst("Content-Type"))
                        .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .toString().getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fallo") ? 500 : 200, reply.length);
                ex.getResponseBody().write(reply);
            } catch (Exception e) {
                ex.sendResponseHeaders(400, -1);
            }
            ex.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private JSONObject send(Request<?> request) {
        got[0] = null;
        new ConnManager(context()).connSingleton.addToRequestQueue(request);
        await(() -> got[0] != null);
        return (JSONObject) got[2];
    }

    @Test
    public void getSendsQueryStringAndPostSendsFormParams() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", "lucia");
        params.put("lang", "es");
        ConnManager manager = new ConnManager(context());

        JSONObject get = send(manager.getRequest(url + "/customer", params, callback));
        assertEquals(ConnManager.API_OK, got[0]);
        assertSame(params, got[1]);
        assertEquals("GET", get.getString("method"));
        assertEquals(new HashSet<>(Arrays.asList("email=lucia", "lang=es")),
                new HashSet<>(Arrays.asList(get.getString("query").split("&"))));

        params.put("name", "Lucía García");
        JSONObject post = send(manager.postRequest(url + "/customer", params, callback));
        assertEquals(ConnManager.API_OK, got[0]);
        assertEquals("POST", post.getString("method"));
        assertFalse(post.has("query"));
        assertTrue(post.getString("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals(new HashSet<>(Arrays.asList("email=lucia", "lang=es", "name=Luc%C3%ADa+Garc%C3%ADa")),
                new HashSet<>(Arrays.asList(post.getString("body").split("&"))));

        JSONObject failed = send(manager.getRequest(url + "/fallo", null, callback));
        assertEquals(ConnManager.API_SERVER, got[0]);
        assertEquals("GET", failed.getString("method"));
    }

    @Test
    public void eachErrorTypeMapsToItsStatus() throws Exception {
        NetworkResponse body = new NetworkResponse(401, "{\"code\":1001}".getBytes(StandardCharsets.UTF_8), false, 0, Collections.emptyList());
        VolleyError[] errors = {new TimeoutError(), new NoConnectionError(), new AuthFailureError(body),
                new ServerError(), new NetworkError(), new ParseError()};
        int[] statuses = {ConnManager.API_TIME_OUT, ConnManager.API_NO_CONNECTION, ConnManager.API_AUTH_FAILUTE,
                ConnManager.API_SERVER, ConnManager.API_NETWORK, ConnManager.API_PARSE};
        ConnManager manager = new ConnManager(context());
        for (Request<?> request : Arrays.asList(manager.getRequest(url, null, callback), manager.postRequest(url, new HashMap<>(), callback))) {
            for (int i = 0; i < errors.length; i++) {
                got[0] = got[2] = null;
                request.deliverError(errors[i]);
                assertEquals(statuses[i], got[0]);
                assertEquals(i == 2 ? 1001 : -1, got[2] == null ? -1 : ((JSONObject) got[2]).getInt("code"));
            }
        }
    }
}
