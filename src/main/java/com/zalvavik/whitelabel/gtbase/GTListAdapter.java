/*
 * Backs a list view with MultiMap rows. getView reuses the recycled row when one is given,
 * otherwise it inflates the adapter's layout. It then hands the row, its item and its position to
 * the subclass's bindView.
 */
package com.zalvavik.whitelabel.gtbase;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.List;

/**
 * An adapter of a list's items: each row is the adapter's layout, bound to its item by bindView.
 */
public abstract class GTListAdapter extends ArrayAdapter<MultiMap> {

    /**
     * Exposed to subclasses as given, not copied.
     */
    protected final String[] projection;
    private final int layoutRes;

    public GTListAdapter(Context context, int layoutRes, List<MultiMap> items, String[] projection) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.projection = projection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false lets the list attach the row itself. bindView should
        // set every view, because a reused row still holds the previous item's values.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        bindView(row, getItem(position), position);
        return row;
    }

    protected abstract void bindView(View row, MultiMap item, int position);
}
