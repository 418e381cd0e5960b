/*
 * Puts images into ImageViews, either from a URL on a background thread or from a resource, and
 * reads the screen width. bindUrlImage records each view's latest URL in a shared static map
 * before it starts a load. The load then checks that map on the main thread before showing its
 * bitmap, so only the latest binding of a rebound view takes effect.
 */
package com.zalvavik.whitelabel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Display Utility
 */
public class DisplayUtil {

    /** The URL each view was last bound to (touched on the main thread only). */
    private static final Map<ImageView, String> boundUrls = new WeakHashMap<>();

    /**
     * Shows the placeholder (if not 0), then the image of the URL once it has loaded, unless the
     * view has been bound to another URL meanwhile.
     */
    public static void bindUrlImage(final ImageView view, final String url, int placeholderRes, Context context) {
        if (view == null) {
            return;
        }
        if (placeholderRes != 0) {
            view.setImageResource(placeholderRes);
        }
        // The URL is recorded even when it is null or empty. Example: if a view bound to "a" is
        // rebound to null, the later result for "a" finds null in the map and is discarded.
        boundUrls.put(view, url);
        if (url == null || url.isEmpty()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] bytes = StreamUtil.readInputStream(new BufferedInputStream(new URL(url).openStream()));
                    // Bytes that cannot be decoded give a null bitmap, which the posted check
                    // skips.
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null && url.equals(boundUrls.get(view))) {
                                view.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    LogUtil.log("DisplayUtil", "Image not loaded: " + url + " " + e.getMessage());
                }
            }
        }).start();
    }

    public static void bindResourceImage(ImageView view, int drawableRes, int placeholderRes, Context context) {
        if (view != null) {
            // A drawableRes of 0 falls back to the placeholder.
            view.setImageResource(drawableRes != 0 ? drawableRes : placeholderRes);
        }
    }

    public static int getScreenWidth(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return metrics.widthPixels;
    }
}
