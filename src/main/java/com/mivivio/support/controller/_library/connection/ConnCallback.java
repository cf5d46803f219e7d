/*
 * Default no-op receiver of a request's status, params and JSON body, which is null on failure.
 */
package com.mivivio.support.controller._library.connection;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class ConnCallback {
    public void callback(int status, HashMap<String, String> params, JSONObject response){

    }

}
