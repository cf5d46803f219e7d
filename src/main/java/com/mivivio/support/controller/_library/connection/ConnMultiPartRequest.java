package com.mivivio.support.controller._library.connection;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Volley request that uploads one bitmap as a JPEG multipart part named "file" and parses the
 * reply as JSON.
 */
public class ConnMultiPartRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private String boundary;
    /**
     * Characters the random multipart boundary is drawn from.
     */
    private char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    private final Bitmap mBitmap;

    /**
     * Multipart POST request that uploads a bitmap as JPEG and parses the response as JSON
     * @param url URL of the request to make
     * @param bitmap Bitmap to upload
     * @param mListener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public ConnMultiPartRequest(String url, Bitmap bitmap, Response.Listener<JSONObject> mListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = mListener;
        mBitmap = bitmap;
        // One boundary per request, so every body getBody writes matches the boundary named in
        // the Content-Type header.
        boundary = generateBoundary();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {

        // Compressed at quality 85 on every getBody call into a new builder with the same
        // boundary, so a retry sends the file once.
        MultipartEntityBuilder entityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setBoundary(boundary);
        try{
            ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 85, byteArray); // Bitmap android jpg compression & 85% quality
            entityBuilder.addPart("file", new ByteArrayBody(byteArray.toByteArray(), "photo.jpg")); // photo.jpg -> full name of file
            byteArray.close();
        }catch (IOException e){e.printStackTrace();}


        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // An IOException here is only logged, and a partial or empty body is still returned.
            entityBuilder.build().writeTo(outputStream);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return outputStream.toByteArray();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers; Volley's parser falls back to a default
            // when none is given.
            String json = new String(response.data,HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }


    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }


    @Override
    public String getBodyContentType() {
        // The body content type and the Content-Type header must both carry the same boundary as
        // entityBuilder.
        return "multipart/form-data; boundary="+boundary+"; charset=utf-8";
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headersMap = new HashMap<String, String>();
        // This replaces all default headers; only Content-Type is sent.
        headersMap.put("Content-Type", "multipart/form-data; boundary="+boundary+"; charset=utf-8");
        return headersMap;
    }

    private String generateBoundary() {
        final StringBuilder buf = new StringBuilder();

        final Random rand = new Random();
        // nextInt(11) gives 0 to 10, so the boundary has 30 to 40 characters.
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        for (int i = 0; i < count; i++) {
            buf.append(MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)]);
        }
        return buf.toString();
    }


}
