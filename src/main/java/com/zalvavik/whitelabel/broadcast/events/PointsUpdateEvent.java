/*
 * Holds the user's new points; WidgetUpdateHandler raises one on the LocalEventBus after each
 * successful widget reply.
 */
package com.zalvavik.whitelabel.broadcast.events;

/**
 * The user's points have changed.
 */
public class PointsUpdateEvent {

    private final int points;

    public PointsUpdateEvent(int points) {
        this.points = points;
    }

    public int getPoints() {
        return points;
    }
}
