package com.zalvavik.whitelabel.ui.adapter;

import android.content.Context;
import android.view.View;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.ui.TeamListFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * The rows of a team list: each team's image, name, description, points and number of members,
 * with the keys of the projection in that order after the list's and the id's.
 */
public class TeamAdapter extends GTListAdapter {

    public static final String ID = "id";

    private final String name;
    private final String description;
    private final String image;
    private final String points;
    private final String memberCount;

    /** The list's fragment is not needed by the rows. */
    public TeamAdapter(Context context, int layoutRes, List<MultiMap> items, String[] projection, TeamListFragment fragment) {
        super(context, layoutRes, items, projection);
        ProjectionList keys = new ProjectionList(projection);
        keys.getNext();
        keys.getNext();
        name = keys.getNext();
        description = keys.getNext();
        image = keys.getNext();
        points = keys.getNext();
        memberCount = keys.getNext();
    }

    @Override
    protected void bindView(View row, MultiMap item, int position) {
        ComponentUtil.setText(row.findViewById(R.id.txtTeamName), item, name);
        ComponentUtil.setText(row.findViewById(R.id.txtTeamDesc), item, description);
        ComponentUtil.setText(row.findViewById(R.id.txtTeamPoints),
                getContext().getString(R.string.txt_team_stats, item.getInt(points), item.getInt(memberCount)));
        DisplayUtil.bindUrlImage(row.findViewById(R.id.imgTeamAvatar), item.getString(image),
                R.drawable.placeholder_user_avatar, getContext());
    }
}
