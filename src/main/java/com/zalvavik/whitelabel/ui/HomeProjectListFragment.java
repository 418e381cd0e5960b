/*
 * Shows the project list as the home screen and adds a header with the user's name, photo and,
 * optionally, master points, plus notification and overflow buttons. ProjectListFragment handles
 * list creation, loading and other clicks; getNewAdapter supplies a ProjectAdapter, and
 * displayData adds the points text after each result. User details arrive through the
 * GTWidgetUpdatable setters, fed by the widget request in fetchWidgetUpdate. When no session key
 * exists yet, that request is deferred with a flag and retried from onSessionStateChange once the
 * user is logged in.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.gtbase.GTListAdapter;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.adapter.ProjectAdapter;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MenuUtil;

import java.util.List;

public class HomeProjectListFragment extends ProjectListFragment implements
        OptionMenuDialogFragment.OptionMenuListener, GTWidgetUpdatable {

    /**
     * Set when a widget fetch was skipped for lack of a session key; onSessionStateChange clears
     * it and fetches again.
     */
    private boolean delayWidgetUpdate;

    @Override
    public void setName(String name) {
        setName(name, null);
    }

    private void setName(String name, TextView txtView) {
        if(name == null) {
            return;
        }
        //also store in session
        AppSession session = AppSession.getActiveSession();
        if(session != null) {
            session.setUserName(name);
        }

        // The name is already in the session at this point; with no view yet, the widget request
        // is repeated after 3000 ms instead of setting the text.
        final View v = getView();
        if(v == null) {
            //if caught at very early stage of initialization before screen poped up
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchWidgetUpdate();
                }
            }, 3000L);
            return;
        }

        if(txtView == null) {
            txtView = v.findViewById(R.id.txtHomeUserName);
        }
        if(txtView != null) {
            ComponentUtil.setText(txtView, name);
        }
    }

    /**
     * Points are not shown from the widget; master points come through displayData instead.
     */
    @Override
    public void setPoints(int pts) {

    }

    @Override
    public void setProfilePicture(String profilePicOrUrl) {
        setProfilePicture(profilePicOrUrl, null);
    }

    private void setProfilePicture(String profilePicOrUrl, ImageView imageView) {
        if(profilePicOrUrl == null) {
            return;
        }
        //also store in session
        AppSession session = AppSession.getActiveSession();
        if(session != null) {
            session.setUserPhoto(profilePicOrUrl);
        }

        View v = getView();
        if(v == null) {
            return;
        }

        // Binding happens only when no view is passed in, which is always the case through the
        // public setter; the code assumes the layout contains imgHomeUserPhoto.
        if(imageView == null) {
            imageView = v.findViewById(R.id.imgHomeUserPhoto);

            imageView.setClipToOutline(true);
            LogUtil.log("Profile Pic URL: ", profilePicOrUrl);
            DisplayUtil.bindUrlImage(imageView, profilePicOrUrl, 0, getContext());
        }
    }

    @Override
    public void setPointsRemaining(int pointsRemaining) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createListView comes from the superclass and inflates this header-bearing list layout.
        View v = createListView(R.layout.home_project_list, inflater, container);

        initUserDetails(v);

        ComponentUtil.setOnClickListener(v, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(v, R.id.btnHomeOverflow, this);

        // The options menu is disabled because the overflow button shows its own dialog.
        setHasOptionsMenu(false);

        // The bundle id is reset both here and in onResume for master or Zalvavik apps.
        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }

        return v;
    }

    private void initUserDetails(View v) {
        // Layouts without the details section are left as they are.
        if (v == null || v.findViewById(R.id.ltHomeUserDetails) == null) {
            return;
        }

        v.findViewById(R.id.ltHomeUserDetails).setVisibility(View.VISIBLE);

        // hide master points unless enabled in settings
        if (!getResources().getBoolean(R.bool.setting_master_points_enable)) {
            v.findViewById(R.id.txtMasterPoints).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Photo and details taps are consumed with no action, so they never reach
            // super.onClick.
            case R.id.ltHomeUserDetails:
            case R.id.imgHomeUserPhoto:
                break;

            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;

            case R.id.btnHomeOverflow:
                //showing popup menu on option menu click
                OptionMenuDialogFragment optionMenuDialogFragment = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(getResources(), true, true), 0);
                optionMenuDialogFragment.setTargetFragment(this, 1);

                //show menu
                parent.showDialog(optionMenuDialogFragment);
                break;

            default:
                // Any other id is handled by ProjectListFragment.
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onOptionMenuItemSelected(int menuId, int dialogId) {
        switch (menuId) {
            case R.id.option_logout:
                AppSession.logout(parent);
                break;

            case R.id.option_search_challenges:
                parent.onSearchRequested();
                break;

            case R.id.option_about:
                gotoActivity(TourActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        // The bundle id is reset before the superclass resumes, so that call sees the reset value.
        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }

        super.onResume();
        // The widget is requested on every resume, or deferred if there is no session key.
        fetchWidgetUpdate();
    }

    private void fetchWidgetUpdate() {
        // The request needs a session key; without one, only the flag is set.
        if(AppSession.curSessionKey() != null) {
            //get pulse update separately
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
        }
        else {
            delayWidgetUpdate = true;
        }
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type) {
        super.onSessionStateChange(state, exception, type);

        if (AppSession.isLoggedIn()) {
            //DO CHANGES to screen elements
            if (getView() != null) {
                ((TextView)getView().findViewById(R.id.txtHomeUserName)).setText(AppSession.curUserName(true));
                DisplayUtil.bindUrlImage(getView().findViewById(R.id.imgHomeUserPhoto),
                        AppSession.curUserPhoto(), 0, getContext());
            }

            // The flag is cleared before fetching; if the key is still absent, fetchWidgetUpdate
            // sets it again.
            if(delayWidgetUpdate) {
                delayWidgetUpdate = false;
                fetchWidgetUpdate();
            }
        }
    }

    @Override
    protected GTListAdapter getNewAdapter(List<MultiMap> pairs) {
        // The adapter uses the same projection as the data request; the last argument is passed as
        // null.
        return new ProjectAdapter(parent, R.layout.project_list_item, pairs, getDataProjectionArray(), null);
    }

    @Override
    public void displayData(MultiMap result) {
        super.displayData(result);

        View v = getView();
        if(v == null) {
            return;
        }

        // Master points appear only when the setting is on and initUserDetails has made the
        // details section visible.
        if(getResources().getBoolean(R.bool.setting_master_points_enable)
                && v.findViewById(R.id.ltHomeUserDetails) != null
                && v.findViewById(R.id.ltHomeUserDetails).getVisibility() == View.VISIBLE) {
            // Reads the user map and its "points" string from the result; for example, "120" is
            // shown as "120 " followed by the lowercase points word.
            MultiMap map = result.getMap(getString(R.string.key_user));
            String points = map.getString("points");
            ((TextView)getView().findViewById(R.id.txtMasterPoints)).setText(points + " " +
                    getString(R.string.points_lowercase));
        }
    }

    @Override
    protected String getAnalyticsScreenName() {
        // No screen name is reported for analytics.
        return null;
    }
}
