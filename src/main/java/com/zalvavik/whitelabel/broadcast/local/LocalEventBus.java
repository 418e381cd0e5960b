/*
 * Keeps one process-wide bus that maps each receiver to the event class it wants. raiseEvent calls
 * every receiver whose class matches the event, including its superclasses and interfaces,
 * directly on the caller's thread.
 */
package com.zalvavik.whitelabel.broadcast.local;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's bus of local events: a raised event reaches, at once, every receiver subscribed to its
 * class.
 */
public class LocalEventBus {

    /** Takes the events of one class. */
    public interface Receiver<E> {
        void onEvent(E event);
    }

    private static LocalEventBus instance;

    /**
     * Keyed by receiver, so subscribing the same receiver again replaces its event class instead
     * of adding an entry; insertion order sets delivery order.
     */
    private final Map<Receiver<?>, Class<?>> receivers = new LinkedHashMap<>();

    public static synchronized LocalEventBus getInstance(Context context) {
        if (instance == null) {
            instance = new LocalEventBus();
        }
        return instance;
    }

    public <E> void subscribe(Class<E> eventClass, Receiver<? super E> receiver) {
        receivers.put(receiver, eventClass);
    }

    public void unsubscribe(Receiver<?> receiver) {
        receivers.remove(receiver);
    }

    @SuppressWarnings("unchecked")
    public <E> void raiseEvent(E event) {
        // Matches are gathered first so that a receiver that subscribes or unsubscribes inside
        // onEvent does not change the map while it is being walked.
        List<Receiver<?>> targets = new ArrayList<>();
        for (Map.Entry<Receiver<?>, Class<?>> entry : receivers.entrySet()) {
            if (entry.getValue().isInstance(event)) {
                targets.add(entry.getKey());
            }
        }
        for (Receiver<?> receiver : targets) {
            ((Receiver<E>) receiver).onEvent(event);
        }
    }
}
