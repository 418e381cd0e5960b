package com.zalvavik.whitelabel.api;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends one request to the server: a form POST of the parameters to the server's address (the
 * setting setting_api_url) followed by the action, and gives back the reply's text.
 */
public class APIConnector {

    /** What a list is of, as the server names it in lower case. */
    public enum ListScope {
        BUNDLE, USER, CHALLENGE, CLAIM, GAME
    }

    public static String post(String action, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }

        URL url = new URL(App.getContext().getString(R.string.setting_api_url) + action);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + action);
            }
            return StreamUtil.readInputStreamToString(new BufferedInputStream(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }
}
