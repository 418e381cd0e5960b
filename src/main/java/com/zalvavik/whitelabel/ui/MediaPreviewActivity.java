/*
 * Builds the extras for an image preview and displays them. ParameterBundleBuilder collects the
 * URL and an optional link, media type and title under the shared keys. onCreate reads the title
 * and URL back to fill the layout's text and image.
 */
package com.zalvavik.whitelabel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.util.DisplayUtil;

/**
 * Shows a media item (an image) of a URL under its title.
 */
public class MediaPreviewActivity extends Activity {

    static final String URL = "url";
    static final String LINK_URL = "linkUrl";
    static final String MEDIA_TYPE = "mediaType";
    static final String TITLE = "title";

    public enum MediaPreviewType {
        IMAGE
    }

    public static class ParameterBundleBuilder {
        private final Bundle bundle = new Bundle();

        /**
         * The URL is the constructor's argument; the other setters are optional and return the
         * builder for chaining.
         */
        public ParameterBundleBuilder(String url) {
            bundle.putString(URL, url);
        }

        public ParameterBundleBuilder linkUrl(String linkUrl) {
            bundle.putString(LINK_URL, linkUrl);
            return this;
        }

        public ParameterBundleBuilder mediaType(MediaPreviewType type) {
            bundle.putSerializable(MEDIA_TYPE, type);
            return this;
        }

        public ParameterBundleBuilder title(String title) {
            bundle.putString(TITLE, title);
            return this;
        }

        public Bundle build() {
            // Returns a copy, so later builder calls don't change a bundle already handed out.
            return new Bundle(bundle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold txtMediaTitle and imgMedia; an absent title reads back as null and
        // leaves the text empty.
        setContentView(R.layout.media_preview);
        ((TextView) findViewById(R.id.txtMediaTitle)).setText(getIntent().getStringExtra(TITLE));
        DisplayUtil.bindUrlImage(findViewById(R.id.imgMedia), getIntent().getStringExtra(URL), 0, this);
    }
}
