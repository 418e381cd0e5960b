package com.zalvavik.whitelabel.util;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * URL Utility
 */
public class URLUtil {

    /**
     * scheme://domain/action?key=value&... with the parameters' values as text; null values are
     * left out.
     */
    public static String buildUrl(String scheme, String domain, String action, HashMap<String, Object> params) {
        Uri.Builder builder = new Uri.Builder().scheme(scheme).encodedAuthority(domain).appendEncodedPath(action);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }
}
