/*
 * Builds a URL string by appending the public parameters, plus any pairs added through param(), to
 * a base URL.
 */
package com.sdk.leoapplication.model.remote.net;

import com.sdk.leoapplication.SdkManager;

import java.util.Map;
import java.util.TreeMap;

public class Http {

    private String mUrl;
    private Map<String, String> paramMap = new TreeMap<>();

    private Http(String url) {
        makePublicParams();
        this.mUrl = url;
    }

    public static Http url(String url) {
        return new Http(url);
    }

    public Http param(String key, String value) {
        paramMap.put(key, value);
        return this;
    }

    /**
     * Example: base "api?a=1" with {b=2, c=null} gives "api?a=1&b=2&". Null values are skipped,
     * nothing is URL-encoded, and a trailing "&" always remains.
     */
    public String buildUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(mUrl);
        builder.append("&");
        for (String key : paramMap.keySet()) {
            String s = paramMap.get(key);
            if (s == null) continue;
            builder.append(key);
            builder.append("=");
            builder.append(s);
            builder.append("&");
        }
        return builder.toString();
    }

    private void makePublicParams() {
        SdkManager sdkManager = SdkManager.getInstance();
        // The field is replaced by the manager's map, so later param() calls write into that map.
        paramMap = sdkManager.getPublicParams();
    }
}
