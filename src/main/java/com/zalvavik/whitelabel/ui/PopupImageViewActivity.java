/*
 * Extends the media preview so that a tap on the image opens its link. The tap starts
 * PopupWebviewActivity with the intent's LINK_URL and TITLE, but only when a link is present.
 * onStart and onStop raise and lower the App-wide popup flag, so it is true only between those
 * callbacks.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.App;

/**
 * Shows a promotional image and its title; the image's link opens in PopupWebviewActivity. While
 * it shows, App.isPopupVisible() is true.
 */
public class PopupImageViewActivity extends MediaPreviewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.imgMedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read from the launching intent at each tap; a null or empty link
                // leaves the tap without effect.
                String link = getIntent().getStringExtra(LINK_URL);
                if (link != null && !link.isEmpty()) {
                    Intent web = new Intent(PopupImageViewActivity.this, PopupWebviewActivity.class);
                    web.putExtra("title", getIntent().getStringExtra(TITLE));
                    web.putExtra("url", link);
                    startActivity(web);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        App.setPopupVisible(true);
    }

    @Override
    protected void onStop() {
        App.setPopupVisible(false);
        super.onStop();
    }
}
