/*
 * Drives the home screen: it inflates the layout, sends taps on the photo, user details,
 * notifications, inbox and overflow views to onClick, and fills in the user's name, photo, points
 * and unread counts as results arrive. onActivityCreated builds the data API before handing off to
 * the superclass. getData adds a separate widget request whenever the superclass decides to fetch.
 * onResume starts two count requests whose handlers hold the fragment only weakly and pass their
 * results to updateInboxCount and updateNotificationCount. A points receiver built with this
 * fragment is subscribed on the local event bus in onActivityCreated and removed in onDestroy.
 */
package com.zalvavik.whitelabel.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.broadcast.receivers.PointsUpdateEventReceiver;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;
import com.zalvavik.whitelabel.component.callback.PauseHandler;
import com.zalvavik.whitelabel.component.callback.WidgetUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.gtbase.GTDataFragment;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.ui.dialog.OptionMenuDialogFragment;
import com.zalvavik.whitelabel.util.ComponentUtil;
import com.zalvavik.whitelabel.util.DisplayUtil;
import com.zalvavik.whitelabel.util.LogUtil;
import com.zalvavik.whitelabel.util.MenuUtil;
import com.zalvavik.whitelabel.util.URLUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class HomeFragment extends GTDataFragment
        implements OptionMenuDialogFragment.OptionMenuListener, GTWidgetUpdatable {

    /**
     * One receiver instance is created per fragment, so subscribeToEvents and
     * unsubscribeFromEvents both pass the same object to the bus.
     */
    private PointsUpdateEventReceiver pointsUpdateEventReceiver = new PointsUpdateEventReceiver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded; only the view inflated below is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.home, container, false);

        ImageView bgImg = v.findViewById(R.id.imgBackground);
        DisplayUtil.bindResourceImage(bgImg, R.drawable.home_bg, 0, getContext());

        // The photo is clipped to its outline, so it takes the shape of its background instead of
        // a plain rectangle.
        v.findViewById(R.id.imgHomeUserPhoto).setClipToOutline(true);

        // The photo and the details layout share one case in onClick, so either one opens the
        // profile.
        ComponentUtil.setOnClickListener(v, R.id.imgHomeUserPhoto, this);
        ComponentUtil.setOnClickListener(v, R.id.ltHomeUserDetails, this);

        ComponentUtil.setOnClickListener(v, R.id.btnHomeNotifications, this);
        ComponentUtil.setOnClickListener(v, R.id.btnHomeInbox, this);
        ComponentUtil.setOnClickListener(v, R.id.btnHomeOverflow, this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Assigned before the superclass call, so the API already exists while the superclass's
        // onActivityCreated runs.
        api_2 = new API(new DataUpdateHandler(this), useSession());
        super.onActivityCreated(savedInstanceState);
        //subscribe to pointsUpdateEvents for setting points text
        subscribeToEvents();
    }

    @Override
    protected String[] getDataProjectionArray() {
        // These projection keys name the fields requested for the home data call.
        return getStringArray(R.array.projection_get_home);
    }

    @Override
    protected boolean getData() {
        // The widget request goes out only when the superclass reports that it fetched, so both
        // requests are sent together; the flag is returned unchanged.
        boolean fetch = super.getData();
        if(fetch) {
            //get pulse update separately
            new API(new WidgetUpdateHandler(this), WidgetUpdateHandler.PROJECTION).getWidget();
        }
        return fetch;
    }

    @Override
    public void setPoints(int points) {
        // Passing null makes the private overload look up txtHomePoints itself.
        setPoints(points, null);
    }

    /**
     * Remaining points have no place on this screen, so the value is ignored.
     */
    @Override
    public void setPointsRemaining(int points) {

    }

    private void setPoints(int points, TextView pointsText) {
        View v = getView();
        // Without a view (before onCreateView or after the view is gone) the points are dropped;
        // unlike name and photo, they are not kept in the session.
        if(v == null) {
            return;
        }
        if(pointsText == null) {
            pointsText = v.findViewById(R.id.txtHomePoints);
        }
        ComponentUtil.setText(pointsText, String.valueOf(points));
    }

    @Override
    public void setName(String name) {
        setName(name, null);
    }

    private void setName(String name, TextView txtView) {
        // A null name leaves both the session and the screen unchanged.
        if(name == null) {
            return;
        }
        //also store in session
        AppSession session = AppSession.getActiveSession();
        if(session != null) {
            session.setUserName(name);
        }

        // The session is written before this check, so a name that arrives before the view exists
        // is still kept.
        View v = getView();
        if(v == null) {
            return;
        }

        if(txtView == null) {
            txtView = v.findViewById(R.id.txtHomeUserName);
        }
        ComponentUtil.setText(txtView, name);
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

        if(imageView == null) {
            imageView = v.findViewById(R.id.imgHomeUserPhoto);
        }
        // This check guards against a layout that lacks imgHomeUserPhoto.
        if(imageView != null) {
            DisplayUtil.bindUrlImage(imageView, profilePicOrUrl, 0, getContext());
        }
    }

    @Override
    public void onClick(View v) {

        int vId = v.getId();
        switch (vId){
            case R.id.ltHomeUserDetails:
            case R.id.imgHomeUserPhoto:
                // The profile always opens for the logged-in user, whichever of the two views was
                // tapped.
                long curUserId = AppSession.curUserId();
                Bundle params = UserProfileActivity.generateParameterBundle(curUserId);
                gotoActivity(UserProfileActivity.class, params);
                break;

            case R.id.btnHomeInbox:
                Bundle paramsInbox = new Bundle();
                paramsInbox.putString("title", "INBOX");

                HashMap<String, Object> triggerParams = new HashMap<>();
                // The bundle and single-project parameters are added only for a positive bundle
                // id; with 0 the URL carries neither.
                if(App.getBundleId() > 0) {
                    triggerParams.put(getString(R.string.web_url_param_bundle_id), App.getBundleId());
                    triggerParams.put(getString(R.string.web_url_param_single_project), true);
                }
                // The session key travels in the URL, which is why the log line below masks it.
                triggerParams.put(getString(R.string.webapi_url_param_session_key), AppSession.curSessionKey());
                triggerParams.put(getString(R.string.web_url_param_platform_announcement), false);
                triggerParams.put(getString(R.string.web_url_param_news_tab), true);
                triggerParams.put(getString(R.string.web_url_param_notifications_tab), false);
                triggerParams.put(getString(R.string.web_url_param_chat_tab), true);
                // The URL is assembled from the scheme, domain and enquiry action resources plus
                // the parameters above.
                String externalNotificationURL = URLUtil.buildUrl(getString(R.string.web_url_https),
                        getString(R.string.web_url_domain),
                        getString(R.string.web_url_action_enquiry),
                        triggerParams);

                // The session key is masked in the log.
                LogUtil.log("Inbox URL:\n===========\n", externalNotificationURL.replace(String.valueOf(AppSession.curSessionKey()), "***"));
                // The web view activity receives the built URL and the fixed title "INBOX".
                paramsInbox.putString("url", externalNotificationURL);
                gotoActivity(PopupWebviewActivity.class, paramsInbox);
                break;

            case R.id.btnHomeNotifications:
                gotoActivity(NotificationListActivity.class);
                break;

            case R.id.btnHomeOverflow:
                //showing popup menu on option menu click
                OptionMenuDialogFragment optionMenuDialogFragment = OptionMenuDialogFragment.newInstance(
                        MenuUtil.getMenuBuilderForHomeScreen(getResources(), true, true), 0);
                // The target fragment is set so that the dialog can reach this fragment, which
                // implements OptionMenuListener; 1 is the request code.
                optionMenuDialogFragment.setTargetFragment(this, 1);

                //show menu
                parent.showDialog(optionMenuDialogFragment);
                break;
        }
    }

    @Override
    public void onOptionMenuItemSelected(int menuId, int dialogId) {
        // Menu ids other than these three are ignored.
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
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type) {
        super.onSessionStateChange(state, exception, type);

        // Both a login and an existing view are required; the cast assumes txtHomeUserName is a
        // TextView.
        if (AppSession.isLoggedIn() && getView() != null) {
            //DO CHANGES to screen elements
            ((TextView)getView().findViewById(R.id.txtHomeUserName)).setText(AppSession.curUserName(true));
            DisplayUtil.bindUrlImage(getView().findViewById(R.id.imgHomeUserPhoto),
                    AppSession.curUserPhoto(), 0, getContext());
        }
    }

    @Override
    public void onResume(){
        // Cleared before the superclass's onResume runs, so that call sees it as false.
        fetchNow = false;
        super.onResume();
        // Both counts are requested again on every resume, so badges reflect changes made on other
        // screens.
        updateNotification();
        updateInbox();

        if (App.isMaster() || App.isZalvavik()) {
            App.resetBundleId();
        }
    }




    /**
     * A new handler and API object are built for each call, so repeated resumes can leave several
     * requests in flight.
     */
    public void updateInbox() {
        API api = new API(new InboxUpdateHandler(this),
                getStringArray(R.array.projection_get_inbox_count));
        api.getUserInboxCount();
    }

    public void updateInboxCount(final int inboxCount) {
        final View view = getView();
        if (view == null) {
            return;
        }

        // When the layout lacks the inbox button, the count text is left untouched too;
        // updateNotificationCount, by contrast, updates its text in every case.
        ImageButton btnHomeInbox = view.findViewById(R.id.btnHomeInbox);
         if (btnHomeInbox != null) {
            // Example: a count of 3 gives the filled icon and the text "3", while 0 or a negative
            // count gives the blank icon and empty text.
            if (inboxCount > 0) {
                btnHomeInbox.setImageDrawable(
                        getResources().getDrawable(R.drawable.home_btn_notifications));
            } else {
                btnHomeInbox.setImageDrawable(getResources().getDrawable(
                        R.drawable.home_btn_notifications_blank));
            }

            TextView txtHomeInboxCount = view.findViewById(R.id.txtHomeInboxCount);
            String inboxCountStr = "";
            if (inboxCount > 0) {
                inboxCountStr = String.valueOf(inboxCount);
            }
            ComponentUtil.setText(txtHomeInboxCount, inboxCountStr);
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending reply does not keep a destroyed
     * fragment alive. storeMessage returns true for every message.
     */
    private static class InboxUpdateHandler extends PauseHandler {
        private final WeakReference<HomeFragment> fragmentWR;

        InboxUpdateHandler(HomeFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            HomeFragment fragment = fragmentWR.get();
            // A collected fragment or a missing bundle drops the message silently.
            if (msg == null || msg.getData() == null || fragment == null) {
                return;
            }

            Exception exception = (Exception) msg.getData().getSerializable("error");
            // An error is handled but does not stop the result check below, so one message can
            // trigger both paths.
            if (exception != null) {
                fragment.handleException(exception);
            }

            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            // The count is applied only when the result's code is 200; the unread field supplies
            // the number.
            if (result != null && result.getInt(C.api.keyName.code) == 200) {
                fragment.updateInboxCount( result.getInt(C.connection.url.object.unread));
            }
        }
    }


    public void updateNotification() {
        API api = new API(new NotificationUpdateHandler(this),
                getStringArray(R.array.projection_get_notification_count));
        api.getUserNotificationsCount();
    }

    public void updateNotificationCount(final int count) {
        final View view = getView();
        if (view == null) {
            return;
        }

        ImageButton btnHomeNotification = view.findViewById(R.id.btnHomeNotifications);
        if (btnHomeNotification != null) {
            if (count > 0) {
                btnHomeNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications));
            } else {
                btnHomeNotification.setImageDrawable(getResources().getDrawable(R.drawable.home_btn_notifications_blank));
            }
        }

        // This text is updated even when the notification button is missing from the layout.
        TextView txtHomeNotificationsCount = view.findViewById(R.id.txtHomeNotificationsCount);
        String notificationsCount = "";
        if (count > 0) {
            notificationsCount = String.valueOf(count);
        }
        ComponentUtil.setText(txtHomeNotificationsCount, notificationsCount);
    }

    /**
     * Same structure as InboxUpdateHandler, but the result goes to updateNotificationCount.
     */
    private static class NotificationUpdateHandler extends PauseHandler {

        private final WeakReference<HomeFragment> fragmentWR;

        NotificationUpdateHandler(HomeFragment fragment) {
            fragmentWR = new WeakReference<>(fragment);
        }

        @Override
        protected boolean storeMessage(Message msg) {
            return true;
        }

        @Override
        protected void processMessage(Message msg) {
            HomeFragment fragment = fragmentWR.get();
            if (msg == null || msg.getData() == null || fragment == null) {
                return;
            }

            Exception exception = (Exception) msg.getData().getSerializable("error");
            if (exception != null) {
                fragment.handleException(exception);
            }

            MultiMap result = (MultiMap) msg.getData().getSerializable("result");
            if (result != null && result.getInt(C.api.keyName.code) == 200) {
                fragment.updateNotificationCount(result.getInt(C.connection.url.object.unread));
            }
        }
    }
    public void subscribeToEvents() {
        // Needs parent to be set, which holds once onActivityCreated has run.
        LocalEventBus.getInstance(parent.getApplicationContext()).subscribe(
                PointsUpdateEvent.class, pointsUpdateEventReceiver);
    }

    public void unsubscribeFromEvents() {
        LocalEventBus.getInstance(parent.getApplicationContext()).unsubscribe(pointsUpdateEventReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, so parent must still be non-null at that point.
        unsubscribeFromEvents();
    }
}
