/*
 * Links the bus to a widget screen. Once subscribed for PointsUpdateEvent, it passes each raised
 * event's points to the screen's setPoints on whatever thread raised the event.
 */
package com.zalvavik.whitelabel.broadcast.receivers;

import com.zalvavik.whitelabel.broadcast.events.PointsUpdateEvent;
import com.zalvavik.whitelabel.broadcast.local.LocalEventBus;
import com.zalvavik.whitelabel.component.callback.GTWidgetUpdatable;

/**
 * Hands the points of a raised PointsUpdateEvent to its screen.
 */
public class PointsUpdateEventReceiver implements LocalEventBus.Receiver<PointsUpdateEvent> {

    private final GTWidgetUpdatable screen;

    public PointsUpdateEventReceiver(GTWidgetUpdatable screen) {
        this.screen = screen;
    }

    @Override
    public void onEvent(PointsUpdateEvent event) {
        screen.setPoints(event.getPoints());
    }
}
