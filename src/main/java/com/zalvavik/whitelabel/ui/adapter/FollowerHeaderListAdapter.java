package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.FollowerHeaderListFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * The rows of a member list: each member's photo and name, with the keys of the projection in that
 * order after the list's and the id's.
 */
public class FollowerHeaderListAdapter extends GTListAdapter {

    private final String name;
    private final String photo;

    /** The list's fragment is not needed by the rows. */
    public FollowerHeaderListAdapter(Context context, int layoutRes, List<MultiMap> items, String[] projection,
                                     FollowerHeaderListFragment fragment) {
        super(context, layoutRes, items, projection);
        ProjectionList keys = new ProjectionList(projection);
        keys.getNext();
        keys.getNext();
        name = keys.getNext();
        photo = keys.getNext();
    }

    @Override
    protected void bindView(View row, MultiMap item, int position) {
        ComponentUtil.setText(row.findViewById(R.id.txtUserName), item, name);
        DisplayUtil.bindUrlImage(row.findViewById(R.id.imgUserPhoto), item.getString(photo),
                R.drawable.placeholder_user_avatar, getContext());
    }
}
