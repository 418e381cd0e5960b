/*
 * Shows a team profile header (avatar, name, description and points) above a follower-style member
 * list, and offers an overflow menu of team actions. Data passed through newInstance is returned
 * as the header's initial data. getData then requests the team through the inherited api, with the
 * search keywords held by the hosting TeamProfileActivity. displayHeaderData fills the header and
 * records the join and create permissions in fields that onClick later reads to build the overflow
 * menu. Join and leave requests report back through a TeamSettingHandler, which broadcasts the
 * change and recreates the activity on success.
 */
package com.zalvavik.whitelabel.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.FollowerHeaderListAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TeamProfileHeaderListFragment  extends FollowerHeaderListFragment
{
    public static final String INITIAL_DATA                 = "listTeamPlayers.initialData";

    /**
     * Team-profile reply keys, filled in order by the static block below.
     */
    public static final String JOINED;
    public static final String TEAM_JOINED_IN_PROJECT;
    public static final String TEAM_CREATOR;
    public static final String GAME;
    public static final String TEAM_JOIN_ENABLED;
    public static final String TEAM_CREATE_ENABLED;
    public static final String TEAM;
    public static final String TEAM_ID;
    public static final String TEAM_IMAGE;
    public static final String TEAM_NAME;
    public static final String TEAM_DESC;
    public static final String TEAM_POINTS;

    public static final String USERS;
    public static final String USER_ID;
    public static final String USER_NAME;
    public static final String USER_PHOTO_SML;
    public static final String USER_PHOTO_LRG;
    public static final String USER_FOLLOWED;

    static {
        // Each getNext returns the next entry of the resource array, so these eighteen assignments
        // must keep that array's order; inserting or moving one shifts every key after it.
        ProjectionList projection = new ProjectionList(R.array.projection_get_team_profile);
        JOINED = projection.getNext();
        TEAM_JOINED_IN_PROJECT = projection.getNext();
        TEAM_CREATOR = projection.getNext();
        GAME = projection.getNext();
        TEAM_JOIN_ENABLED = projection.getNext();
        TEAM_CREATE_ENABLED = projection.getNext();
        TEAM = projection.getNext();
        TEAM_ID = projection.getNext();
        TEAM_IMAGE = projection.getNext();
        TEAM_NAME = projection.getNext();
        TEAM_DESC = projection.getNext();
        TEAM_POINTS = projection.getNext();
        USERS = projection.getNext();
        USER_ID = projection.getNext();
        USER_NAME = projection.getNext();
        USER_PHOTO_SML = projection.getNext();
        USER_PHOTO_LRG = projection.getNext();
        USER_FOLLOWED = projection.getNext();
    }

    /**
     * Permission state written by displayHeaderData and read by onClick; until a reply with game
     * flags arrives, the flags stay false and teamId stays 0.
     */
    boolean joined = false;
    boolean teamJoinedInProject = false;
    boolean teamCreator = false;
    boolean teamCreateEnabled = false;
    boolean teamJoinEnabled = false;
    long teamId = 0;

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data)
    {
        // List rows use the parent's data projection, bypassing this class's override, which
        // returns the team-profile projection.
        return new FollowerHeaderListAdapter(parent,
                R.layout.follower_list_item,
                data,
                super.getDataProjectionArray(),
                this);
    }

    @Override
    protected String[] getDataProjectionArray()
    {
        // Returns the same team-profile projection that the header keys are read from.
        return getHeaderDataProjectionArray();
    }

    public static TeamProfileHeaderListFragment newInstance(MultiMap initialData)
    {
        TeamProfileHeaderListFragment result    = new TeamProfileHeaderListFragment();
        Bundle                      args        = new Bundle(1);
        // The bundle holds only the initial data map, which getHeaderListInitialData reads back.
        args.putSerializable(INITIAL_DATA, initialData);

        result.setArguments(args);
        return result;
    }

    @Override
    protected boolean getData()
    {
        // The base getData is not consulted here; readiness depends only on the session rule
        // below.
        boolean ready = true;

        // If API requires session, then wait until user is logged in
        if (api.isUseSession() && (!AppSession.isLoggedIn()))
        {
            ready = false;
        }

        if (ready)
        {
            // Hides the search label, then requests the team for the scope id, passing the
            // activity's keywords (null for a plain load). listParent must be a
            // TeamProfileActivity, or these casts fail.
            resetQueryView();
            api.getTeam(listParent.getScopeId(), ((TeamProfileActivity) listParent).getKeywords());

            // Shown after the request because displayQuery clears the keywords once they are
            // displayed.
            if (((TeamProfileActivity) listParent).getKeywords() != null)
                displayQuery(((TeamProfileActivity) listParent).getKeywords());
        }

        return ready;
    }

    private void displayQuery(String query) {
        // set-up TextView for query
        View v = getView();
        if (v == null)
            return;

        TextView txtView = v.findViewById(R.id.txtSearchQuery);

        if (txtView != null) {
            ComponentUtil.setVisibility(txtView, View.VISIBLE);
            ComponentUtil.setText(txtView, String.format(getString(R.string.txt_search_results), query));
            // An earlier no-users message is hidden while the new search results load.
            ComponentUtil.setVisibility(getView(), R.id.txtUserNotFound, View.GONE);
            ((TeamProfileActivity) listParent).setKeywords(null);
        }
    }

    @Override
    public void displayData(MultiMap deMap)
    {
        // The header is filled from the reply before the base class handles the list part of the
        // same map.
        displayHeaderData(deMap);

        super.displayData(deMap);
    }

    @Override
    public void displayHeaderData(MultiMap deMap)
    {
        if (deMap == null)              return;

        View root = getView();
        if (root == null)             return;

        ImageView imgAvatar = root.findViewById(R.id.imgTeamAvatar);
        TextView txtName    = root.findViewById(R.id.txtTeamName);
        TextView txtDesc    = root.findViewById(R.id.txtTeamDesc);
        TextView txtPoints  = root.findViewById(R.id.txtTeamPoints);
        // Team fields are written only when both the avatar and name views exist and the reply has
        // a team map; otherwise teamId keeps its previous value.
        if ((imgAvatar != null) && (txtName != null))
        {
            MultiMap deTeam = deMap.getMap(TEAM);
            if (deTeam != null)
            {
                teamId = deTeam.getLong(TEAM_ID);
                String imgAvatarUrl = deTeam.getString(TEAM_IMAGE);
                // An empty image URL leaves the avatar as it was instead of binding the
                // placeholder.
                if (!TextUtils.isEmpty(imgAvatarUrl))
                    DisplayUtil.bindUrlImage(imgAvatar, imgAvatarUrl, R.drawable.placeholder_user_avatar, getContext());
                imgAvatar.setClipToOutline(true);
                ComponentUtil.setText(txtName, deTeam, TEAM_NAME);
                ComponentUtil.setText(txtDesc, deTeam, TEAM_DESC);
                ComponentUtil.setText(txtPoints, deTeam, TEAM_POINTS);

            }
        }

        MultiMap gameMap = deMap.getMap(GAME);
        // Flags are read again only when the game map holds at least one of the two enable keys;
        // teamCreator keeps its earlier value when its key is absent.
        if(gameMap != null && (gameMap.containsKey(TEAM_CREATE_ENABLED) || gameMap.containsKey(TEAM_JOIN_ENABLED))) {
            joined = deMap.getBoolean(JOINED);
            teamJoinedInProject = deMap.getBoolean(TEAM_JOINED_IN_PROJECT);
            teamCreateEnabled = gameMap.getBoolean(TEAM_CREATE_ENABLED);
            teamJoinEnabled = gameMap.getBoolean(TEAM_JOIN_ENABLED);
            if(deMap.containsKey(TEAM_CREATOR))
                teamCreator = deMap.getBoolean(TEAM_CREATOR);

            // && binds before ||, so the button shows for a creator with creation enabled, or when
            // joining is enabled and the user has no team in the project or already belongs to
            // this one. Example: join enabled, with a team in the project but not this one, keeps
            // it hidden. Nothing here hides the button again.
            if (teamCreateEnabled && teamCreator || teamJoinEnabled && (!teamJoinedInProject || joined)) {
                ImageButton ibtnOverflow = root.findViewById(R.id.btnTeamProfileOverflow);
                ibtnOverflow.setVisibility(View.VISIBLE);
                ibtnOverflow.setOnClickListener(this);
            }
        }
    }

    @Override
    public String[] getHeaderDataProjectionArray()
    {
        return getStringArray(R.array.projection_get_team_profile);
    }

    @Override
    public MultiMap getHeaderListInitialData()
    {
        Bundle args = getArguments();
        // No arguments means no initial data.
        if (args == null)       return null;

        return MultiMap.getMultiMapFromSerializable(getArguments().getSerializable(INITIAL_DATA));
    }

    @Override
    public void handleAPIError(int errorCode, String errorMessage)
    {
        super.handleAPIError(errorCode, errorMessage);

        // A 500 from the API is also shown as an empty result, after the base error handling.
        if (errorCode == 500)        onEmptyListRetrieved();
    }

    @Override
    protected void onEmptyListRetrieved()
    {
        View root = getView();
        if (root == null)         return;

        View txtLbl = root.findViewById(R.id.txtSearchQuery);

        // The search label's visibility picks the message. When it is hidden the load was plain,
        // and the header becomes an empty-members notice; when it is visible, a search found no
        // users.
        if(txtLbl.getVisibility() == View.GONE) {
            ComponentUtil.setVisibility(root, R.id.imgTeamAvatar, View.GONE);
            ComponentUtil.setVisibility(root, R.id.txtTeamDesc, View.GONE);
            TextView txtName = root.findViewById(R.id.txtTeamName);
            ComponentUtil.setText(txtName, getString(R.string.txt_empty_team_members));
        } else {
            TextView txtView = root.findViewById(R.id.txtUserNotFound);
            ComponentUtil.setVisibility(txtView, View.VISIBLE);
            ComponentUtil.setText(txtView, getString(R.string.txt_empty_search_users));
        }
    }

    private void resetQueryView() {
        View v = getView();

        if (v == null)
            return;

        View txtView = v.findViewById(R.id.txtSearchQuery);

        ComponentUtil.setVisibility(txtView, View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnTeamProfileOverflow)
        {
            final Context context = getContext();
            AlertDialog.Builder adBld = new AlertDialog.Builder(context);
            final ArrayList<String> teamSettings = new ArrayList<>();
            // Options follow the same rules as the button's visibility. Joined takes precedence,
            // so a member sees Invite and Leave and never Join.
            if(teamCreateEnabled && teamCreator)
                teamSettings.add("Update Team");
            if(joined) {
                // add invite players option if already joined
                teamSettings.add("Invite Players");
                teamSettings.add("Leave Team");
            } else if(!teamJoinedInProject && teamJoinEnabled)
                teamSettings.add("Join Team");

            ArrayAdapter<String> teamAdapter = new ArrayAdapter<String>(context, R.layout.generic_list_item, teamSettings);

            adBld.setAdapter(teamAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The labels also serve as the switch keys, so changing a label means changing
                    // its case too.
                    String selectedSetting = teamSettings.get(which);

                    switch (selectedSetting) {
                        case "Update Team":
                            Bundle args = new Bundle();
                            args.putString("title", "Update Team");
                            HashMap<String, Object> params = new HashMap<>();
                            // Both web pages receive the current session key and the teamId from
                            // the last displayed team map as URL parameters.
                            params.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                            params.put(getString(R.string.webapi_url_param_team_id), teamId);

                            String url = URLUtil.buildUrl(getString(R.string.web_url_https),
                                    getString(R.string.web_url_domain),
                                    getString(R.string.web_url_action_team_update),
                                    params);

                            args.putString("url", url);

                            gotoActivity(PopupWebviewActivity.class, args);
                            break;
                        case "Invite Players":
                            Bundle inviteTeamArgs = new Bundle();
                            inviteTeamArgs.putString("title", "Team Invitation");
                            HashMap<String, Object> inviteParams = new HashMap<>();
                            inviteParams.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                            inviteParams.put(getString(R.string.webapi_url_param_team_id), teamId);

                            String inviteUrl = URLUtil.buildUrl(getString(R.string.web_url_https),
                                    getString(R.string.web_url_domain),
                                    getString(R.string.web_url_action_team_invite),
                                    inviteParams);

                            inviteTeamArgs.putString("url", inviteUrl);

                            gotoActivity(PopupWebviewActivity.class, inviteTeamArgs);
                            break;
                        case "Join Team":
                            // Join and leave log a start event now; the handler logs the finish
                            // event only on success.
                            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_join_unjoin_team_start);
                            TeamSettingHandler joinTeamHandler = new TeamSettingHandler(R.string.analytics_key_event_join_unjoin_team_finish, true);
                            API joinTeamApi = new API(joinTeamHandler, new String[0]);

                            joinTeamApi.doJoinTeam(String.valueOf(teamId));
                            break;
                        case "Leave Team":
                            App.sendAnalyticsEventActionHit(R.string.analytics_key_event_join_unjoin_team_start);
                            TeamSettingHandler leaveTeamHandler = new TeamSettingHandler(R.string.analytics_key_event_join_unjoin_team_finish, false);
                            API leaveTeamApi = new API(leaveTeamHandler, new String[0]);

                            leaveTeamApi.doUnJoinTeam(String.valueOf(teamId));
                            break;

                    }
                }
            });

            adBld.show();
        } else {
            // Clicks on any other view go to the base class.
            super.onClick(v);
        }
    }

    @Override
    public int getHeaderLayoutElementId()
    {
        return R.id.ltTeamProfileHeader;
    }

    @Override
    public int getHeaderLayoutId()
    {
        return R.layout.team_profile_header_list;
    }

    /**
     * Handles a join or leave reply; isJoin chooses the toast text and the broadcast extra.
     */
    public class TeamSettingHandler extends PauseHandler {

        private int eventActionNameResId;
        private boolean isJoin;

        public TeamSettingHandler(int eventActionNameResId, boolean isJoin) {
            this.eventActionNameResId = eventActionNameResId;
            this.isJoin = isJoin;
        }

        @Override
        protected void processMessage(Message msg) {
            if ((msg != null) && (msg.getData() != null)) {
                // An error is wrapped and passed to App.resolveException; a result in the same
                // message is still processed.
                Exception e = (Exception) msg.getData().getSerializable("error");
                if (e != null)
                    App.resolveException(GTException.wrapException(e));

                MultiMap deMap = (MultiMap) msg.getData().getSerializable("result");
                if (deMap != null) {
                    // Only code 200 counts as success; any other code toasts the reply's error
                    // text when it has one.
                    if (deMap.getInt(C.api.keyName.code) == 200) {
                        // A resource id of 0 or less skips the finish event.
                        if (eventActionNameResId > 0) {
                            App.sendAnalyticsEventActionHit(eventActionNameResId);
                        }

                        Intent intent = new Intent();
                        intent.setAction("com.zalvavik.TEAM_JOINED");
                        intent.putExtra("teamJoined", isJoin);

                        if (isJoin) {
                            App.toastMsg("Team Joined");
                        } else {
                            App.toastMsg("Team UnJoined");
                        }

                        // The broadcast is sent first. The activity is then recreated with both
                        // transition animations set to 0, so the profile reloads in place with the
                        // new membership.
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent);

                            // Refresh the activity
                            getActivity().recreate();
                            getActivity().overridePendingTransition(0, 0);
                        }
                    } else {
                        String errorMessage = deMap.getString(C.api.keyName.error);
                        if (errorMessage != null) {
                            App.toastMsg(errorMessage);
                        }
                    }
                }
            }
        }

        @Override
        protected boolean storeMessage(Message msg) {
            // Answers false for every message, unlike the list screen's TeamHandler.
            return false;
        }
    }
}
