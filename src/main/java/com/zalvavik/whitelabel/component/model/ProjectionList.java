package com.zalvavik.whitelabel.component.model;

import com.zalvavik.whitelabel.component.App;

/**
 * The keys of a projection (a string-array resource) handed out one at a time, in their order.
 */
public class ProjectionList {

    private final String[] keys;
    private int position = 0;

    public ProjectionList(int arrayResId) {
        this(App.getContext().getResources().getStringArray(arrayResId));
    }

    public ProjectionList(String[] keys) {
        this.keys = keys == null ? new String[0] : keys;
    }

    /**
     * The next key, or null once all have been handed out.
     */
    public String getNext() {
        return position < keys.length ? keys[position++] : null;
    }
}
