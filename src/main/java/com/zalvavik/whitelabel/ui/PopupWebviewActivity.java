/*
 * Shows a web page under a title, both read from the launching intent's "title" and "url" extras;
 * PopupImageViewActivity and TeamListActivity start it with those two extras.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;

/**
 * Shows the page of its "url" in a WebView under its "title".
 */
public class PopupWebviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_webview);
        ((TextView) findViewById(R.id.txtWebviewTitle)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
    }
}
