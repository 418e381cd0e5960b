package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListFragment;

/**
 * A list of people under a header: the element getHeaderLayoutElementId of the layout
 * getHeaderLayoutId heads the list and scrolls with it, and stays shown when the list is empty.
 * The header shows the initial data at once, and each reply through displayHeaderData.
 */
public abstract class FollowerHeaderListFragment extends GTListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createListView(R.layout.header_list_fragment, inflater, container);
        View header = inflater.inflate(getHeaderLayoutId(), getListView(), false);
        getListView().addHeaderView(header.findViewById(getHeaderLayoutElementId()), null, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        displayHeaderData(getHeaderListInitialData());
        super.onActivityCreated(savedInstanceState);
    }

    /** The members' keys: the list, then each member's id, name, photo, large photo and followed flag. */
    @Override
    protected String[] getDataProjectionArray() {
        return getStringArray(R.array.projection_get_follower_list);
    }

    public abstract void displayHeaderData(MultiMap data);

    public abstract String[] getHeaderDataProjectionArray();

    /** The data that the header shows before the first reply, or null. */
    public abstract MultiMap getHeaderListInitialData();

    /** The id of the header element, which is the root of the header layout. */
    public abstract int getHeaderLayoutElementId();

    public abstract int getHeaderLayoutId();
}
