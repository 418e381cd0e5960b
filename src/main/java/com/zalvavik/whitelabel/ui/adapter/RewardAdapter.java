/*
 * Binds a reward row from its MultiMap: the title goes into txtRewardTitle, and the image URL goes
 * into imgRewardImage with a loading placeholder. ID is public so RewardListFragment can read the
 * selected reward's id.
 */
package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * A reward's row: its image and title.
 */
public class RewardAdapter extends GTListAdapter {

    /**
     * The only public key, read by the list fragment when a row is selected; TITLE and IMAGE are
     * used only in bindView.
     */
    public static final String ID = "id";
    private static final String TITLE = "title";
    private static final String IMAGE = "image";

    public RewardAdapter(Context context, int layoutRes, List<MultiMap> items, String[] projection) {
        super(context, layoutRes, items, projection);
    }

    @Override
    protected void bindView(View row, MultiMap item, int position) {
        ComponentUtil.setText(row.findViewById(R.id.txtRewardTitle), item, TITLE);
        DisplayUtil.bindUrlImage(row.findViewById(R.id.imgRewardImage), item.getString(IMAGE),
                R.drawable.placeholder_reward_loading, getContext());
    }
}
