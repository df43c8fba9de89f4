/*
 * Turns a base URL and a map of parameters into a GET URL. getQueryUrl walks the map, appendParam
 * encodes each key and value and joins the pairs with '&', and withQuery attaches the result with
 * '?', or with '&' if the base already has a query. Parameter order follows the map's iteration
 * order.
 */
package com.rennevio.launch.consumer.toolbox;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds a URL that carries the parameters as a URL-encoded query string, e.g.
 * "https://host/path?from_city=Dhaka&amp;to_city=Barisal".
 */
public class GetUrlBuilder {

    private static final String TAG = GetUrlBuilder.class.getSimpleName();

    private final String baseUrl;
    private final Map<String, String> params;

    public GetUrlBuilder(String baseUrl, Map<String, String> params) {
        this.baseUrl = baseUrl;
        this.params = params;
    }

    public String getQueryUrl() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            appendParam(query, param.getKey(), param.getValue());
        }
        return withQuery(baseUrl, query);
    }

    /**
     * Appends "key=value", both URL-encoded, with a leading "&amp;" after the first one.
     */
    static void appendParam(StringBuilder query, String key, String value) {
        if (query.length() > 0) {
            query.append('&');
        }
        // URLEncoder uses form encoding, so a space becomes '+'. A null key or value makes encode
        // throw NullPointerException.
        query.append(encode(key)).append('=').append(encode(value));
    }

    static String withQuery(String baseUrl, StringBuilder query) {
        // An empty map leaves the base URL untouched, with no trailing '?'.
        if (query.length() == 0) {
            return baseUrl;
        }
        // Example: base "/path" and query "a=1" give "/path?a=1", while base "/path?x=2" gives
        // "/path?x=2&a=1".
        return baseUrl + (baseUrl.contains("?") ? "&" : "?") + query;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            Log.e(TAG, Log.getStackTraceString(e));
            // Wraps the checked exception, so callers need not handle it.
            throw new IllegalStateException(e);
        }
    }
}
