package com.zalvavik.whitelabel.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTActivity;
import com.zalvavik.whitelabel.gtbase.GTListActivity;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.CommentListFragment;
import com.zalvavik.whitelabel.util.DisplayUtil;

import java.util.List;

/**
 * The comments of a scope: each row shows the user's name and photo (both tagged with the row's
 * position and sent to the fragment when clicked) and the comment. While subscribed, a comment
 * posted to the same scope is put at the top of the list.
 */
public class CommentAdapter extends GTListAdapter implements LocalEventBus.Receiver<CommentCompleteEvent> {

    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String USER_PHOTO = "userPhoto";
    public static final String BODY = "body";

    private final GTActivity parent;
    private final CommentListFragment fragment;

    public CommentAdapter(GTActivity parent, int layoutRes, List<MultiMap> items, String[] projection,
                          CommentListFragment fragment) {
        super(parent, layoutRes, items, projection);
        this.parent = parent;
        this.fragment = fragment;
    }

    @Override
    protected void bindView(View row, MultiMap item, int position) {
        TextView txtName = row.findViewById(R.id.txtCommentUserName);
        ImageView imgPhoto = row.findViewById(R.id.imgCommentUserPhoto);
        txtName.setText(item.getString(USER_NAME));
        ((TextView) row.findViewById(R.id.txtCommentBody)).setText(item.getString(BODY));
        DisplayUtil.bindUrlImage(imgPhoto, item.getString(USER_PHOTO), R.drawable.placeholder_user_avatar, parent);
        txtName.setTag(position);
        imgPhoto.setTag(position);
        txtName.setOnClickListener(fragment);
        imgPhoto.setOnClickListener(fragment);
    }

    public void subscribeToEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(CommentCompleteEvent.class, this);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(this);
    }

    /** A comment posted to this list's scope goes at the top, as the user's own. */
    @Override
    public void onEvent(CommentCompleteEvent event) {
        String scopeId = parent instanceof GTListActivity ? ((GTListActivity) parent).getScopeId() : null;
        if (!TextUtils.equals(scopeId, event.getScopeId())) {
            return;
        }
        MultiMap comment = new MultiMap();
        comment.putString(USER_ID, String.valueOf(AppSession.curUserId()));
        comment.putString(USER_NAME, AppSession.curUserName(true));
        comment.putString(USER_PHOTO, AppSession.curUserPhoto());
        comment.putString(BODY, event.getBody());
        insert(comment, 0);
    }
}
