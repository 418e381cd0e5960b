package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.ProjectListFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * A project's row: its image, name and description. The rows have no parts of their own to
 * click, so the fragment (which may be null) is not needed.
 */
public class ProjectAdapter extends GTListAdapter {

    public static final String ID = "id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    public ProjectAdapter(Context context, int layoutRes, List<MultiMap> items, String[] projection,
                          ProjectListFragment fragment) {
        super(context, layoutRes, items, projection);
    }

    @Override
    protected void bindView(View row, MultiMap item, int position) {
        ComponentUtil.setText(row.findViewById(R.id.txtProjectName), item, NAME);
        ComponentUtil.setText(row.findViewById(R.id.txtProjectDesc), item, DESCRIPTION);
        DisplayUtil.bindUrlImage(row.findViewById(R.id.imgProjectImage), item.getString(IMAGE),
                0, getContext());
    }
}
