/*
 * Sends a Volley request whose params map becomes the form body, and turns the raw reply into a
 * JSONObject for the success listener. Parsing runs before delivery, so a reply that is not valid
 * JSON goes to the error listener instead.
 */
package com.mivivio.support.controller._library.connection;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley request whose reply is parsed as JSON; a POST sends its params as form params.
 */
public class ConnRequest extends Request<JSONObject> {

    private final HashMap<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public ConnRequest(int method, String url, HashMap<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley reads this only for methods that carry a body, such as POST; the map is returned
        // as it was given.
        return params;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, and the body is decoded as UTF-8
            // when the header names none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            // A bad charset name or a body that is not a JSON object both become a ParseError.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
