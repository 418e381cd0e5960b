/*
 * Shows a list of teams for the hosting screen's scope, filtered by search keywords when the
 * hosting TeamListActivity holds them, and opens a team's profile when a row is picked. getData
 * sends the team-list request through an API. Its replies arrive on a TeamHandler, which passes
 * errors to handleException and results to displayData. displayData reads the create-team flags
 * from the reply and broadcasts when creating a team should be offered. A receiver registered in
 * onCreate and removed in onDestroy reloads the list when a team-created broadcast arrives.
 */
package com.zalvavik.whitelabel.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.gtbase.GTListFragment;
import com.zalvavik.whitelabel.ui.adapter.TeamAdapter;
import com.zalvavik.whitelabel.util.ComponentUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class TeamListFragment extends GTListFragment {

    /**
     * Keys that displayData reads from the reply, filled from the resource projection in the
     * static block below.
     */
    public static final String TEAM_CREATED_IN_PROJECT;
    public static final String GAME;
    public static final String TEAM_CREATE_ENABLED;

    static {
        // getNext hands out the projection's entries in order, so these three assignments must
        // follow the order of that resource array; reordering them swaps which key each constant
        // holds.
        ProjectionList projection = new ProjectionList(R.array.projection_get_team_create_enabled);
        TEAM_CREATED_IN_PROJECT = projection.getNext();
        GAME = projection.getNext();
        TEAM_CREATE_ENABLED = projection.getNext();
    }

    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private TeamCreated teamCreated;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        teamCreated = new TeamCreated();

        // The receiver is registered only when the fragment already has an activity.
        IntentFilter filter = new IntentFilter("com.zalvavik.TEAM_CREATED");
        if (getActivity() != null)
            getActivity().registerReceiver(teamCreated, filter);

    }

    /**
     * Delivers API replies to the fragment through a weak reference, so a pending reply does not
     * keep a discarded fragment reachable, and the reply is dropped once that fragment is gone.
     */
    public class TeamHandler extends PauseHandler
    {
        private final WeakReference<TeamListFragment>     wrUpdatable;

        public TeamHandler(TeamListFragment updatable)
        {
            wrUpdatable = new WeakReference<>(updatable);
        }

        @Override
        protected void processMessage(Message msg)
        {
            TeamListFragment updatable = wrUpdatable.get();
            // If one message carries both an error and a result, both are handled, the error
            // first.
            if ((msg != null)&&(msg.getData() != null)&&(updatable != null))
            {
                Exception e = (Exception)msg.getData().getSerializable("error");
                if (e != null)
                    updatable.handleException(e);

                MultiMap deMap = (MultiMap)msg.getData().getSerializable("result");
                if (deMap != null)
                    updatable.displayData(deMap);
            }
        }

        @Override
        protected boolean storeMessage(Message msg)
        {
            // Answers true for every message, whatever its content; the PauseHandler base acts on
            // that answer.
            return true;
        }
    }

    @Override
    protected String[] getDataProjectionArray()
    {
        // Requested columns come from a different resource array than the one handed to
        // TeamAdapter in getNewAdapter.
        return getStringArray(R.array.projection_get_team_list_extra);
    }

    @Override
    protected String getDefaultEmptyText()
    {
        // Picks the search-specific text only while the hosting TeamListActivity has non-null
        // keywords; otherwise it uses the plain empty-teams text.
        if (parent != null && parent instanceof TeamListActivity && ((TeamListActivity) parent).getKeywords() != null)
            return getString(R.string.txt_empty_search_teams);

        return getString(R.string.txt_empty_teams);
    }

    @Override
    protected String getDefaultLoadingText()
    {
        return getString(R.string.txt_loading);
    }

    @Override
    protected boolean getData()
    {
        // Readiness comes from the base class; the handler and API are built even when not ready,
        // but nothing is requested then.
        boolean ready = super.getData();

        TeamHandler messageHandler = new TeamHandler(this);
        API     api             = new API(messageHandler, getDataProjectionArray());
        if (ready)
        {
            // The label is hidden first, so a load without keywords leaves no old search text on
            // screen.
            resetQueryView();

            // No request is made without a scope type, and the query stays null unless the host is
            // a TeamListActivity.
            if (listParent != null && listParent.getScopeType() != null) {
                String query = null;

                if (listParent instanceof TeamListActivity)
                    query = ((TeamListActivity) listParent).getKeywords();

                api.getTeamList(listParent.getScopeType(), listParent.getScopeId(), query);
            }

            // This runs after getTeamList because displayQuery clears the activity's keywords, and
            // the request already sent carries them. Example: keywords "red" mean the list is
            // requested with "red", the label shows the formatted search text, and the keywords
            // become null.
            if (listParent instanceof TeamListActivity && ((TeamListActivity) listParent).getKeywords() != null)
                displayQuery(((TeamListActivity) listParent).getKeywords());
        }

        return ready;
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> data)
    {
        // A fragment with no view yet skips the background colour but still gets its adapter.
        if (getView() != null)
            getView().setBackgroundColor(getResources().getColor(R.color.team_list_bg_color));

        return new TeamAdapter(parent, R.layout.team_list_item, data, getStringArray(R.array.projection_get_team_list), this);
    }

    @Override
    public void displayData(MultiMap deMap)
    {
        super.displayData(deMap);
        Log.d("TEST", deMap.toString());
        boolean teamCreatedInCurrentProject;
        boolean teamCreateEnabled;
        // Missing keys count as false: no TEAM_CREATED_IN_PROJECT means no team was created yet,
        // and no game map or flag means creation is disabled.
        MultiMap gameMap = deMap.getMap(GAME);
        if(deMap.containsKey(TEAM_CREATED_IN_PROJECT))
            teamCreatedInCurrentProject = deMap.getBoolean(TEAM_CREATED_IN_PROJECT);
        else
            teamCreatedInCurrentProject = false;
        if(gameMap != null && gameMap.containsKey(TEAM_CREATE_ENABLED))
            teamCreateEnabled = gameMap.getBoolean(TEAM_CREATE_ENABLED);
        else
            teamCreateEnabled = false;
        // Broadcasts only when creation is enabled and no team was made in this project. For
        // example, enabled true and created false sends addTeamEnabled true, while created true
        // sends nothing. The extra can only be true here, since it is read from the same key as
        // teamCreateEnabled.
        if(gameMap != null && teamCreateEnabled && !teamCreatedInCurrentProject) {
            Intent intent = new Intent();
            intent.setAction("com.zalvavik.TEAM_CREATE_ENABLED");
            intent.putExtra("addTeamEnabled", gameMap.getBoolean(TEAM_CREATE_ENABLED));
            if (getActivity() != null)
                getActivity().sendBroadcast(intent);
        }

    }

    @Override
    protected void onListItemSelected(MultiMap deItem)
    {
        Bundle args = TeamProfileActivity.generateParameterBundle(deItem.getString(TeamAdapter.ID));
        gotoActivity(TeamProfileActivity.class, args);
    }

    /**
     * Finds the label in the parent of the fragment's root view, not inside the fragment's own
     * layout.
     */
    private void resetQueryView() {
        // hide the TextView for query
        View v = (View) getView().getParent();
        if (v == null)
            return;

        View txtView = v.findViewById(R.id.txtSearchQuery);

        ComponentUtil.setVisibility(txtView, View.GONE);
    }

    private void displayQuery(String query) {
        // set-up TextView for query
        View v = (View) getView().getParent();
        if (v == null)
            return;

        TextView txtView = v.findViewById(R.id.txtSearchQuery);

        // Keywords are cleared only when the label exists, so without the label they stay set and
        // are applied again on the next load.
        if (txtView != null) {
            ComponentUtil.setVisibility(txtView, View.VISIBLE);
            ComponentUtil.setText(txtView, String.format(getString(R.string.txt_search_results), query));

            // clear the keywords once the query has been shown
            ((TeamListActivity) listParent).setKeywords(null);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before the base teardown, pairing with the registration in onCreate.
        if (getActivity() != null && teamCreated != null)
            getActivity().unregisterReceiver(teamCreated);

        super.onDestroy();
    }

    /**
     * Reloads the list when a team-created broadcast carries teamCreated true; a missing extra
     * reads as false and is ignored.
     */
    private class TeamCreated extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            if(extras.getBoolean("teamCreated")) {
                refresh();
            }
        }
    }
}
