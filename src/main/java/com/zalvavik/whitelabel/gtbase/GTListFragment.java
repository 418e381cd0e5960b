package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of a list: the ListView (android:id/list) of its layout shows the reply's items through
 * the adapter of getNewAdapter; its empty view (android:id/empty) shows the loading text, then the
 * empty text when the list has no items (as getDefaultEmptyText gave it when the fetch started).
 * An error reply or a failed request while the list is loading shows it empty, with the empty text.
 */
public abstract class GTListFragment extends GTDataFragment {

    /** The key under which a list reply holds its items. */
    public static final String LIST_DATA = "data";

    protected GTListActivity listParent;

    private ListView listView;
    private GTListAdapter adapter;
    private String emptyText;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof GTListActivity) {
            listParent = (GTListActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createListView(R.layout.list_fragment, inflater, container);
    }

    public View createListView(int layoutRes, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutRes, container, false);
        listView = view.findViewById(android.R.id.list);
        TextView empty = view.findViewById(android.R.id.empty);
        if (empty != null) {
            empty.setText(getDefaultLoadingText());
            listView.setEmptyView(empty);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View item, int position, long id) {
                Object selected = list.getItemAtPosition(position);
                if (selected instanceof MultiMap) {
                    onListItemSelected((MultiMap) selected);
                }
            }
        });
        return view;
    }

    @Override
    protected boolean getData() {
        api.setPageLimit(getDefaultItemLimit());
        emptyText = getDefaultEmptyText();
        return super.getData();
    }

    @Override
    public void displayData(MultiMap result) {
        super.displayData(result);
        showItems(getListData(result));
    }

    @Override
    public void handleAPIError(int requestCode, String errorMsg) {
        super.handleAPIError(requestCode, errorMsg);
        showEmptyWhileLoading();
    }

    @Override
    public void handleException(Exception exception) {
        super.handleException(exception);
        showEmptyWhileLoading();
    }

    /** After an error, a list that has shown no reply yet shows itself empty. */
    private void showEmptyWhileLoading() {
        if (adapter == null) {
            showItems(null);
        }
    }

    private void showItems(List<MultiMap> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        // One adapter serves every reply, so an adapter that subscribed to events is the one that
        // onDestroy unsubscribes.
        if (adapter == null) {
            adapter = getNewAdapter(items);
            listView.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(items);
        }
        if (adapter.isEmpty()) {
            onEmptyListRetrieved();
        }
    }

    /** The reply's items. */
    protected List<MultiMap> getListData(MultiMap result) {
        return result.getList(LIST_DATA);
    }

    /** Shows the empty text. */
    protected void onEmptyListRetrieved() {
        View view = getView();
        TextView empty = view == null ? null : view.findViewById(android.R.id.empty);
        if (empty != null) {
            empty.setText(emptyText);
        }
    }

    protected abstract GTListAdapter getNewAdapter(List<MultiMap> data);

    protected void onListItemSelected(MultiMap item) {
    }

    protected String getDefaultEmptyText() {
        return "";
    }

    protected String getDefaultLoadingText() {
        return getString(R.string.txt_loading);
    }

    protected int getDefaultItemLimit() {
        return getResources().getInteger(R.integer.setting_itemlimit_max);
    }

    /** Whether a view's tag is the position of one of the list's items. */
    public boolean isListItem(Object viewTag) {
        return viewTag instanceof Integer && adapter != null
                && (Integer) viewTag >= 0 && (Integer) viewTag < adapter.getCount();
    }

    public ListView getListView() {
        return listView;
    }

    public GTListAdapter getTypedListAdapter() {
        return adapter;
    }

    /** Fetches the list again. */
    public void refresh() {
        getData();
    }
}
