package com.rennevio.launch.consumer.toolbox;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a POST URL that carries every parameter in its query string, so the request body stays
 * empty. Each value of an array parameter is sent as its own "key[]=value" pair, in list order.
 */
public class PostUrlBuilder {

    private final String url;
    private final HashMap<String, String> singleParams;
    private final HashMap<String, List<String>> arrayParams;

    public PostUrlBuilder(String url, HashMap<String, String> singleParams,
                          HashMap<String, List<String>> arrayParams) {
        this.url = url;
        this.singleParams = singleParams;
        this.arrayParams = arrayParams;
    }

    public String getQueryUrl() {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : singleParams.entrySet()) {
            GetUrlBuilder.appendParam(query, param.getKey(), param.getValue());
        }
        for (Map.Entry<String, List<String>> param : arrayParams.entrySet()) {
            for (String value : param.getValue()) {
                GetUrlBuilder.appendParam(query, param.getKey() + "[]", value);
            }
        }
        return GetUrlBuilder.withQuery(url, query);
    }
}
