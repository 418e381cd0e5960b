package com.zalvavik.whitelabel.gtbase;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvavik.whitelabel.api.API;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.callback.DataUpdateHandler;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.component.model.ProjectionList;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.util.LogUtil;

/**
 * The base of the screens that show the server's data. Once the activity is created it makes the
 * screen's API (api, with the projection of getDataProjectionArray; api_2, unless the screen set
 * it, for calls without one) and asks getData to fetch. A screen that needs a session waits for
 * one and fetches when the session opens. Coming back to the screen fetches again while fetchNow
 * is set. The reply goes to displayData, with fields at the projection's first key.
 */
public abstract class GTDataFragment extends Fragment
        implements View.OnClickListener, AppSession.StateListener, DataUpdateHandler.DataScreen {

    protected GTActivity parent;
    protected GTDetailActivity detailParent;
    protected API api;
    protected API api_2;
    protected MultiMap data;
    protected ProjectionList fields;
    /** Whether onResume fetches the data again. */
    protected boolean fetchNow = false;

    private boolean waitingForSession = false;

    @Override
    public void onAttach(Activity activity) {
        if (activity instanceof GTActivity) {
            parent = (GTActivity) activity;
        }
        if (activity instanceof GTDetailActivity) {
            detailParent = (GTDetailActivity) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fields = new ProjectionList(getDataProjectionArray());
        api = new API(new DataUpdateHandler(this), getDataProjectionArray());
        if (api_2 == null) {
            api_2 = new API(new DataUpdateHandler(this), useSession());
        }
        AppSession.addStateListener(this);
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.log("Analytics", "screen: " + getAnalyticsScreenName());
        if (fetchNow) {
            getData();
        }
    }

    @Override
    public void onPause() {
        fetchNow = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        AppSession.removeStateListener(this);
        super.onDestroy();
    }

    /** The screen's name for analytics, or null. */
    protected String getAnalyticsScreenName() {
        return null;
    }

    /** The keys that the screen reads, in the order in which it reads them. */
    protected abstract String[] getDataProjectionArray();

    /**
     * Whether the fetch may go ahead: the screen has its view, and a session when it uses one.
     * Without the session it is fetched when the session opens.
     */
    protected boolean getData() {
        waitingForSession = useSession() && !AppSession.isLoggedIn();
        return getView() != null && !waitingForSession;
    }

    public void displayData(MultiMap result) {
        data = result;
        fields = new ProjectionList(getDataProjectionArray());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSessionStateChange(AppSession.State state, Exception exception, AppSession.SessionType type) {
        if (state == AppSession.State.OPENED && waitingForSession) {
            getData();
        }
    }

    /** An error reply: its message is shown. */
    public void handleAPIError(int requestCode, String errorMsg) {
        LogUtil.log(getClass().getSimpleName(), requestCode + " " + errorMsg);
        if (errorMsg != null) {
            App.toastMsg(errorMsg);
        }
    }

    public void handleException(Exception exception) {
        App.resolveException(GTException.wrapException(exception));
    }

    protected boolean useSession() {
        return true;
    }

    public String[] getStringArray(int arrayRes) {
        return getResources().getStringArray(arrayRes);
    }

    public String getQuantityString(int pluralsRes, int quantity, Object... args) {
        return getResources().getQuantityString(pluralsRes, quantity, args);
    }

    public void gotoActivity(Class<?> activityClass) {
        gotoActivity(activityClass, null);
    }

    public void gotoActivity(Class<?> activityClass, Bundle params) {
        gotoActivity(activityClass, params, false, 0);
    }

    public void gotoActivity(Class<?> activityClass, Bundle params, boolean forResult, int requestCode) {
        Intent intent = new Intent(getActivity(), activityClass);
        if (params != null) {
            intent.putExtras(params);
        }
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
    }
}
