/*
 * Helpers for setting a view's click listener, text and visibility that skip a null view, and that
 * look the view up by id under a root where asked.
 */
package com.zalvavik.whitelabel.util;

import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.component.model.MultiMap;

/**
 * Component Utility: each call does nothing when its view is missing.
 */
public class ComponentUtil {

    public static void setOnClickListener(View root, int id, View.OnClickListener listener) {
        // A null root is treated the same as a view that is not found.
        View view = root == null ? null : root.findViewById(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    public static void setText(TextView view, MultiMap map, String key) {
        // A null map still calls setText with null, so the view's text is cleared rather than left
        // as it was.
        setText(view, map == null ? null : map.getString(key));
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View root, int id, int visibility) {
        setVisibility(root == null ? null : root.findViewById(id), visibility);
    }
}
