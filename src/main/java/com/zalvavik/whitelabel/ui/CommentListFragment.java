/*
 * Lists the comments of the parent's scope (a challenge, claim or game, or none) and posts new
 * ones from the text box under the list. getData asks the inherited api for the list. Each post
 * builds its own API whose reply goes to CommentClaimHandler. That handler reads the earned action
 * points and any achievements, then shows a short points popup, opens the achievement screen, or
 * toasts the server's error. The three achievement fields are the state shared by the handler,
 * showPoints and moveToAchievement, and the handler sets them before calling either of the other
 * two.
 */
package com.zalvavik.whitelabel.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.CommentCompleteEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.CommentAdapter;

import java.lang.ref.WeakReference;
import java.util.List;

public class CommentListFragment extends GTListFragment {

    /**
     * Set while a post is being sent, so repeated taps on the post button are ignored;
     * updateComments clears it within the same click handling that set it.
     */
    private boolean isCommenting = false;
    View rootView;
    /**
     * These three hold the first achievement from the latest comment reply and are read by
     * moveToAchievement; they stay null until a reply carries one.
     */
    private String achievementName;
    private String achievementImg;
    private String achievementDesc;

    @Override
    protected String getAnalyticsScreenName() {
        // With no listParent or no scope type there is no scope, so no screen name is reported.
        if (listParent == null || listParent.getScopeType() == null) {
            return null;
        }

        // Only CHALLENGE and CLAIM scopes have their own screen keys; any other scope type reports
        // no screen name.
        switch (listParent.getScopeType()) {
            case CHALLENGE:
                return this.getString(R.string.analytics_key_view_challenge_comments);
            case CLAIM:
                return this.getString(R.string.analytics_key_view_completion_comments);
            default:
                return null;
        }
    }

    /**
     * Ignores data and always returns a new empty Bundle.
     */
    public static Bundle generateItemDisplayBundle(MultiMap data) {
        return new Bundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so that onActivityCreated, onClick and updateComments can find the post button and
        // the comment field inside it.
        rootView = createListView(R.layout.comment_post_fragment, inflater, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // rootView was set in onCreateView, which runs before this; the button's clicks go to
        // onClick below.
        View btPostComment = rootView.findViewById(R.id.btPostComment);
        btPostComment.setOnClickListener(this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected String[] getDataProjectionArray() {
        return this.getStringArray(R.array.projection_get_comment_list);
    }

    @Override
    protected String getDefaultEmptyText() {
        return this.getString(R.string.txt_empty_comments);
    }

    @Override
    protected String getDefaultLoadingText() {
        return this.getString(R.string.txt_loading);
    }

    @Override
    protected int getDefaultItemLimit() {
        return this.getResources().getInteger(R.integer.setting_itemlimit_comments);
    }

    @Override
    protected boolean getData() {
        // A request is made only when the base class reports ok, and the result is returned
        // unchanged. The scoped call is used when the parent has a scope type, otherwise the
        // unscoped one.
        boolean ok = super.getData();
        if (ok) {
            boolean hasScopeType = (listParent.getScopeType() != null);
            if (hasScopeType) {
                api.getCommentList(listParent.getScopeType(), listParent.getScopeId());
            } else {
                api.getCommentList();
            }
        }
        return ok;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data) {
        CommentAdapter adapter = new CommentAdapter(parent, R.layout.comment_list_item, data, this.getDataProjectionArray(), this);
        // The adapter starts listening for events here and stops in onDestroy, so each adapter
        // made here is paired with that unsubscribe.
        adapter.subscribeToEvents();
        return adapter;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();

        // Views in list rows are tagged with the row position. For example, a tap on a name tagged
        // 4 looks up item 4 of the list and opens that user's profile from its USER_ID. A missing
        // item ends the click.
        if (isListItem(v.getTag())) {
            int i = (Integer) v.getTag();
            MultiMap item = (MultiMap) this.getListView().getItemAtPosition(i);

            if (item == null) {
                return;
            }

            switch (id) {
                case R.id.txtCommentUserName:
                case R.id.imgCommentUserPhoto:
                    gotoActivity(UserProfileActivity.class, UserProfileActivity.generateParameterBundle(item.getString(CommentAdapter.USER_ID)));
                    break;
            }
        }

        // This second switch runs for every click, including clicks on list rows, but only the
        // post button has a case.
        switch (id) {
            case R.id.btPostComment:
                if (!isCommenting) {

                    // Zero means no analytics event, as for no scope type or any scope type not
                    // listed.
                    int analyticsKey = 0;
                    if (this.listParent.getScopeType() != null) {
                        switch (this.listParent.getScopeType()) {
                            case CLAIM:
                                analyticsKey = R.string.analytics_key_event_completion_comment_start;
                                break;
                            case GAME:
                                analyticsKey = R.string.analytics_key_event_game_comment_start;
                                break;
                            case CHALLENGE:
                                analyticsKey = R.string.analytics_key_event_challenge_comment_start;
                                break;
                        }
                    }
                    if (analyticsKey > 0) {
                        App.sendAnalyticsEventActionHit(analyticsKey);
                    }

                    // Text is sent only if something remains after trimming, so "   " gives the
                    // blank-comment toast and no request; the keyboard is hidden in both cases.
                    EditText editText = rootView.findViewById(R.id.etTypeComment);
                    String s = editText.getText().toString();

                    if (!s.trim().equals("")) {
                        isCommenting = true;
                        // Each post gets its own API, with a handler bound to this fragment and to
                        // the window's root view, which is where showPoints will put the popup.
                        API newApi = new API(new CommentClaimHandler(this, v.getRootView()), this.getStringArray(R.array.projection_do_comment));
                        // The scope type travels as its lower-cased enum name, e.g. CHALLENGE
                        // becomes "challenge"; with none the server refuses the comment.
                        newApi.doComment(listParent.getScopeType() == null ? null : listParent.getScopeType().name().toLowerCase(), listParent.getScopeId(), s);

                        // The field is cleared, the guard is reset and the complete event is
                        // raised as soon as the request is issued, not when the reply arrives.
                        updateComments();
                        raiseCommentCompleteEvent(s);
                    } else {
                        App.toastMsg(this.getString(R.string.txt_error_blank_comment));
                    }
                    ((InputMethodManager) parent.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Empties the comment field and allows the next post.
     */
    public void updateComments() {
        ((EditText) rootView.findViewById(R.id.etTypeComment)).setText("");
        isCommenting = false;
    }

    /**
     * Receives the reply to a comment post. It holds the fragment only through a weak reference,
     * so a pending reply does not keep a finished fragment in memory. A message that arrives after
     * the fragment is collected is dropped.
     */
    private static class CommentClaimHandler extends PauseHandler {
        private final WeakReference<CommentListFragment> fragmentWR;
        private final View view;

        CommentClaimHandler(CommentListFragment fragment, View view) {
            this.fragmentWR = new WeakReference<CommentListFragment>(fragment);
            this.view = view;
        }


        @Override
        protected void processMessage(Message msg) {
            CommentListFragment fragment = fragmentWR.get();
            // A serialized "error" is handled first: it goes to handleException and the result is
            // not read.
            if (msg != null && msg.getData() != null && fragment != null) {
                Exception e = (Exception) msg.getData().getSerializable("error");

                if (e != null) {
                    fragment.handleException(e);
                    return;
                }

                MultiMap map = (MultiMap) msg.getData().getSerializable("result");
                if (map != null) {
                    int code = map.getInt(C.api.keyName.code);
                    // Code 200 means success; any other code toasts the server's error text if it
                    // has one.
                    if (code == 200) {

                        App.sendAnalyticsEventActionHit(R.string.analytics_key_event_completion_vote_finish);

                        int actionPoints = map.getInt("actionPoints");
                        List<MultiMap> achievements = map.getList("items");

                        // With points above zero the popup is shown; if achievements came too, the
                        // first one is stored and opened after the popup closes. For example, 10
                        // points and two achievements store item 0 and show "+10". Zero points
                        // with achievements opens the first one at once; negative points do
                        // nothing.
                        if (actionPoints > 0) {
                            if (achievements != null && achievements.size() > 0) {

                                fragment.setAchievementName(achievements.get(0).getString("name"));
                                fragment.setAchievementImg(achievements.get(0).getString("imageLarge"));
                                fragment.setAchievementDesc(achievements.get(0).getString("descriptionAfter"));

                                fragment.showPoints(view, actionPoints, true);
                            } else {
                                fragment.showPoints(view, actionPoints, false);
                            }
                        }


                        if (actionPoints == 0 && achievements != null && achievements.size() > 0) {
                            fragment.setAchievementName(achievements.get(0).getString("name"));
                            fragment.setAchievementImg(achievements.get(0).getString("imageLarge"));
                            fragment.setAchievementDesc(achievements.get(0).getString("descriptionAfter"));
                            fragment.moveToAchievement();
                        }
                    } else {
                        String errorMessage = map.getString(C.api.keyName.error);
                        if (errorMessage != null) {
                            App.toastMsg(errorMessage);
                        }
                    }
                }
            }
        }

        /**
         * Returns true for every message, whatever it holds.
         */
        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }
    }

    /**
     * Publishes the scope id and the comment text on the app-wide local bus, obtained through the
     * application context.
     */
    private void raiseCommentCompleteEvent(String body) {
        CommentCompleteEvent event = new CommentCompleteEvent(listParent.getScopeId(), body);
        LocalEventBus bus = LocalEventBus.getInstance(getActivity().getApplicationContext());
        bus.raiseEvent(event);
    }

    @Override
    public void onDestroy() {
        // Undoes subscribeToEvents from getNewAdapter before the base class tears down.
        CommentAdapter adapter = (CommentAdapter) getTypedListAdapter();
        if (adapter != null) {
            adapter.unsubscribeFromEvents();
        }

        super.onDestroy();
    }

    @Override
    protected void onListItemSelected(MultiMap selection) {
    }

    /**
     * The bundle keys match the field names read from the server reply.
     */
    protected void moveToAchievement() {
        Bundle args = new Bundle();
        args.putString("name", achievementName);
        args.putString("imageLarge", achievementImg);
        args.putString("descriptionAfter", achievementDesc);
        gotoActivity(AchievementUnlockedActivity.class, args);
    }


    /**
     * Any earlier popup is removed from the root view first, so repeated posts never stack two
     * popups.
     */
    protected void showPoints(final View view, int points, final boolean hasAchievement) {
        if (view.findViewById(R.id.popupActionPoints) != null) {
            ((ViewGroup) view).removeView(view
                    .findViewById(R.id.popupActionPoints));
        }

        // Inflating with the root as parent attaches the popup to it; for 15 points it reads
        // "+15".
        LayoutInflater.from(App.getContext()).inflate(
                R.layout.view_earned_action_points, (ViewGroup) view);

        final RelativeLayout popupActionPoints = view
                .findViewById(R.id.popupActionPoints);

        TextView textView = popupActionPoints.findViewById(R.id.txtActionPoints);
        textView.setText("+" + points);
        final Handler h = new Handler();
        // After 2000 ms the popup is hidden and removed, and only then is the achievement screen
        // opened when one was stored; any exception there is printed and ignored.
        h.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    popupActionPoints.setVisibility(View.GONE);
                    ((ViewGroup) view).removeView(popupActionPoints);
                    if (hasAchievement) {
                        moveToAchievement();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 2000);
    }

    public String getAchievementDesc() {
        return achievementDesc;
    }

    public String getAchievementImg() {
        return achievementImg;
    }

    public String getAchievementName() {
        return achievementName;
    }

    public void setAchievementDesc(String achievementDesc) {
        this.achievementDesc = achievementDesc;
    }

    public void setAchievementImg(String achievementImg) {
        this.achievementImg = achievementImg;
    }

    public void setAchievementName(String achievementName) {
        this.achievementName = achievementName;
    }
}
