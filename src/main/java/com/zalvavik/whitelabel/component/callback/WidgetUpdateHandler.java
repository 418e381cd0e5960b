/*
 * Runs on the main looper and reads widget replies with its own projection. It updates the screen
 * and notifies the bus only for a reply coded 200. An exception or any other code is logged and
 * leaves the screen as it was.
 */
package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.util.LogUtil;

/**
 * Hands a widget reply's points, name, photo and points remaining to its screen, and raises a
 * PointsUpdateEvent with the points.
 */
public class WidgetUpdateHandler extends PauseHandler {

    private static final String POINTS = "points";
    private static final String POINTS_REMAINING = "pointsRemaining";
    private static final String NAME = "name";
    private static final String PHOTO = "photo";

    /**
     * Pass this array as the API's projection so that the reply is parsed with the four keys this
     * handler reads.
     */
    public static final String[] PROJECTION = {POINTS, POINTS_REMAINING, NAME, PHOTO};

    private final GTWidgetUpdatable screen;

    public WidgetUpdateHandler(GTWidgetUpdatable screen) {
        this.screen = screen;
    }

    @Override
    protected boolean storeMessage(Message msg) {
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        MultiMap result = (MultiMap) msg.getData().getSerializable("result");
        // A null result means the call threw, and the Bundle holds "error" instead; a non-200 code
        // is an error reply carrying its own text.
        if (result == null || result.getInt(C.api.keyName.code) != 200) {
            Exception error = (Exception) msg.getData().getSerializable("error");
            LogUtil.log("WidgetUpdateHandler", error != null ? error.getMessage()
                    : result == null ? null : result.getString(C.api.keyName.error));
            return;
        }
        // Missing numbers come back as 0 and missing strings as null, so an incomplete reply still
        // reaches every setter.
        screen.setPoints(result.getInt(POINTS));
        screen.setPointsRemaining(result.getInt(POINTS_REMAINING));
        screen.setName(result.getString(NAME));
        screen.setProfilePicture(result.getString(PHOTO));
        // Raised after the screen is updated, so other receivers, such as
        // PointsUpdateEventReceiver, get the same points.
        LocalEventBus.getInstance(App.getContext()).raiseEvent(new PointsUpdateEvent(result.getInt(POINTS)));
    }
}
