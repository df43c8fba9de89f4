/*
 * Sends a Volley request, decodes the reply bytes with the charset named in the response headers,
 * and turns the JSON into an object of clazz with Gson. The parsed object reaches the listener on
 * success. Decoding and JSON syntax failures reach the error listener instead. The params map is
 * returned from getParams, so Volley form-encodes it as the body. setDateFormat swaps the Gson
 * instance and must be called before the reply is parsed.
 */
package com.rennevio.launch.consumer.toolbox;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A Volley request whose JSON response is parsed by Gson into an object of the given class. The
 * body parameters, when given, travel as the form-encoded POST body.
 */
public class ObjectRequest<T> extends Request<T> {

    private static final String TAG = ObjectRequest.class.getSimpleName();

    private final Map<String, String> params;
    private final Response.Listener<T> listener;
    private final Class<T> clazz;
    /**
     * Not final because setDateFormat replaces it; the default instance uses Gson's own date
     * handling.
     */
    private Gson gson = new Gson();

    public ObjectRequest(int method, String url, Map<String, String> params,
                         Response.Listener<T> listener, Response.ErrorListener errorListener,
                         Class<T> clazz) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
        this.clazz = clazz;
    }

    public ObjectRequest(int method, String url, Response.Listener<T> listener,
                         Response.ErrorListener errorListener, Class<T> clazz) {
        // A null map means getParams returns null, and Volley then sends no form body.
        this(method, url, null, listener, errorListener, clazz);
    }

    /**
     * The pattern Gson uses for java.util.Date fields, e.g. "yyyy-MM-dd".
     */
    public void setDateFormat(String pattern) {
        // Only affects replies parsed after this call, because parseNetworkResponse reads
        // whichever instance gson holds at that moment.
        gson = new GsonBuilder().setDateFormat(pattern).create();
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 as the fallback; for
            // example, "charset=ISO-8859-1" decodes the body as Latin-1.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            Log.d(TAG, "parseNetworkResponse: " + clazz.getSimpleName());
            // The cache entry built from the response headers lets Volley's cache honour the
            // server's caching headers for this reply.
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // Both bad encodings and malformed JSON become a ParseError, so the listener never
            // sees a half-parsed object.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this only for successful parses, with the object built in
        // parseNetworkResponse.
        listener.onResponse(response);
    }
}
