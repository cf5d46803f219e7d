/*
 * Builds Volley JSON requests for POST and GET that report every outcome to a ConnCallback as a
 * status code from the constants below, together with the caller's params and a JSON body. On
 * success the body is the parsed response. On failure it is the error body parsed as JSON, or null
 * when the error has no body or the body is not JSON. Requests are returned to the caller rather
 * than sent here; the shared queue is reachable through connSingleton. GET params are encoded into
 * the query string, and POST params are handed to the request object.
 */
package com.mivivio.support.controller._library.connection;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnManager {


    /**
     * Status codes passed to ConnCallback; API_OK is the only success value, and each other value
     * maps to one Volley error class.
     */
    public static final int API_OK = 0;

    public static final int API_TIME_OUT = 1;

    public static final int API_NO_CONNECTION = 2;

    public static final int API_AUTH_FAILURE = 3;

    public static final int API_SERVER = 4;

    public static final int API_NETWORK = 5;

    public static final int API_PARSE = 6;

    private static final String TAG = "ConnManager";

    /**
     * Process-wide queue holder obtained in the constructor; every ConnManager shares the same
     * instance.
     */
    public ConnSingleton connSingleton;

    protected Context context;


    public ConnManager(Context context) {
        connSingleton = ConnSingleton.getInstance(context);
        this.context = context;
    }



    /**
     * Post request
     * @param apiURL
     * @param params
     * @param connCallback
     * @return
     */
    public ConnRequest postRequest(String apiURL, final HashMap<String, String> params, final ConnCallback connCallback) {

        // The params map goes to the request as its body parameters and is also passed back
        // unchanged to the callback.
        return new ConnRequest(
                Request.Method.POST,
                apiURL,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success delivers the parsed JSON response with status API_OK.
                        connCallback.callback(API_OK, params, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        JSONObject response = null;

                        try {
                            // Deal with the incorrect error response
                            if(error.networkResponse != null) {
                                // The error body is decoded as UTF-8 whatever charset the response
                                // declares.
                                String json = new String(error.networkResponse.data, "utf-8");
                                // A non-JSON body leaves response null, so the status is still
                                // reported.
                                response = parseErrorBody(json);
                            }

                            // Connection failure types
                            if (error instanceof TimeoutError) {
                                // NoConnectionError is a subclass of NetworkError in Volley, so it
                                // must be tested before NetworkError; an error matching none of
                                // these classes reaches no callback.
                                connCallback.callback(API_TIME_OUT, params, response);
                            } else if (error instanceof NoConnectionError) {
                                connCallback.callback(API_NO_CONNECTION, params, response);
                            } else if (error instanceof AuthFailureError) {
                                connCallback.callback(API_AUTH_FAILURE, params, response);
                            } else if (error instanceof ServerError) {
                                connCallback.callback(API_SERVER, params, response);
                            } else if (error instanceof NetworkError) {
                                connCallback.callback(API_NETWORK, params, response);
                            } else if (error instanceof ParseError) {
                                connCallback.callback(API_PARSE, params, response);
                            }

                            Log.e(TAG, "error" + " " + error.getMessage() );

                        } catch (Exception ex) {
                            // Any exception in this block, including one thrown by the callback
                            // itself, is logged and not rethrown.
                            Log.e(TAG,"error" + " " + ex.toString() );
                        }
                    }
                }
        );
    }



    /**
     * Get request
     * @param apiURL
     * @param params
     * @param connCallback
     * @return
     */
    public ConnRequest getRequest(String apiURL, final HashMap<String, String> params, final ConnCallback connCallback) {

        // GET params go into the query string instead, URL-encoded.
        String url = apiURL + getParams(params);

        // The body is null because the params are already in the URL, but the callback still
        // receives the original map.
        return new ConnRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        connCallback.callback(API_OK, params, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        JSONObject response = null;

                        try {
                            // Deal with the incorrect error response
                            if(error.networkResponse != null) {
                                String json = new String(error.networkResponse.data, "utf-8");
                                response = parseErrorBody(json);
                            }

                            // Connection failure types
                            if (error instanceof TimeoutError) {
                                connCallback.callback(API_TIME_OUT, params, response);
                            } else if (error instanceof NoConnectionError) {
                                connCallback.callback(API_NO_CONNECTION, params, response);
                            } else if (error instanceof AuthFailureError) {
                                connCallback.callback(API_AUTH_FAILURE, params, response);
                            } else if (error instanceof ServerError) {
                                connCallback.callback(API_SERVER, params, response);
                            } else if (error instanceof NetworkError) {
                                connCallback.callback(API_NETWORK, params, response);
                            } else if (error instanceof ParseError) {
                                connCallback.callback(API_PARSE, params, response);
                            }

                            Log.e(TAG, "errorResponse" + " " + error.getMessage() );

                        } catch (Exception ex) {
                            Log.e(TAG,"error" + " " + ex.toString() );
                        }
                    }
                }
        );
    }



    /**
     * An error body that is not JSON gives null, so the status still reaches the callback.
     */
    private static JSONObject parseErrorBody(String json) {
        // Returns null for an empty or malformed body instead of throwing, so callers only need to
        // check for null.
        try {
            return new JSONObject(json);
        } catch (JSONException ex) {
            Log.e(TAG, "error" + " " + ex.toString());
            return null;
        }
    }



    /**
     * Get parameters of url
     *
     * @return
     */
    private String getParams(HashMap<String, String> params) {

        // Example: {a: "x y", b: "1"} gives "?a=x%20y&b=1", though the pair order follows HashMap
        // iteration rather than insertion.
        String parametros = "";

        if (params != null) {
            for (Map.Entry<String, String> parametro : params.entrySet()) {
                // The separator is added only before the second and later pairs, so there is no
                // leading or trailing "&".
                if (parametros.length() != 0) {
                    parametros += "&";
                }
                parametros += Uri.encode(parametro.getKey()) + "=" + Uri.encode(parametro.getValue());
            }
        }

        // A null or empty map still yields "?", and the result is appended directly, so apiURL
        // should not already carry a query string.
        return "?" + parametros;
    }

}
