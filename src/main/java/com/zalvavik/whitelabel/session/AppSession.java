/*
 * Stores the session key and the signed-in user's id, name and photo in a private preferences
 * file, read afresh through prefs() on each call. It also tells registered listeners when the
 * session opens or closes. Being signed in just means a key is stored, so isLoggedIn,
 * getActiveSession and curSessionKey agree. Listeners live in a static list shared by every
 * screen, so each one added stays referenced until it is removed.
 */
package com.zalvavik.whitelabel.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's session, kept in SharedPreferences. The open screens hear of its changes
 * through StateListener.
 */
public class AppSession {

    public enum State { OPENED, CLOSED }

    public enum SessionType { USER }

    /** A screen that follows the session. */
    public interface StateListener {
        void onSessionStateChange(State state, Exception exception, SessionType type);
    }

    private static final String KEY = "sessionKey";
    private static final String USER_ID = "userId";
    private static final String USER_NAME = "userName";
    private static final String USER_PHOTO = "userPhoto";

    /**
     * Static, so it outlives any screen; addStateListener skips duplicates, so one remove undoes
     * any number of adds.
     */
    private static final List<StateListener> listeners = new ArrayList<>();

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    }

    public static void addStateListener(StateListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    private static void notifyState(State state) {
        // Iterates a copy, so a listener may add or remove listeners during its callback without a
        // ConcurrentModificationException.
        for (StateListener listener : new ArrayList<>(listeners)) {
            // The exception is always null and the type always USER here.
            listener.onSessionStateChange(state, null, SessionType.USER);
        }
    }

    /** Opens the session of a sign-in reply's key and user (id, name, photo). */
    public static void open(String sessionKey, MultiMap user) {
        // All four values go in one edit; apply writes to disk in the background but updates the
        // in-memory values at once, so reads right after see them.
        prefs().edit().putString(KEY, sessionKey)
                .putLong(USER_ID, user.getLong("id"))
                .putString(USER_NAME, user.getString("name"))
                .putString(USER_PHOTO, user.getString("photo"))
                .apply();
        // Listeners run after the edit, so they already read the new values.
        notifyState(State.OPENED);
    }

    /** Closes the session and returns to the launcher. */
    public static void logout(Activity parentActivity) {
        // clear removes every key in this preferences file, not just the session key.
        prefs().edit().clear().apply();
        notifyState(State.CLOSED);
        Intent start = parentActivity.getPackageManager().getLaunchIntentForPackage(parentActivity.getPackageName());
        // CLEAR_TASK with NEW_TASK drops the task's existing screens, so Back can't return to a
        // signed-in screen.
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        parentActivity.startActivity(start);
        parentActivity.finish();
    }

    /** The open session, or null when none is open. */
    public static AppSession getActiveSession() {
        // A fresh instance on each call; it holds no state, and its setters write straight to
        // preferences.
        return isLoggedIn() ? new AppSession() : null;
    }

    public static boolean isLoggedIn() {
        return curSessionKey() != null;
    }

    public static String curSessionKey() {
        return prefs().getString(KEY, null);
    }

    public static long curUserId() {
        // 0 when no user is stored.
        return prefs().getLong(USER_ID, 0);
    }

    /** The user's name; with orEmpty, "" instead of null. */
    public static String curUserName(boolean orEmpty) {
        String name = prefs().getString(USER_NAME, null);
        // Example: with no name stored, curUserName(true) gives "" and curUserName(false) gives
        // null; a stored name comes back either way.
        return (name == null && orEmpty) ? "" : name;
    }

    public static String curUserPhoto() {
        return prefs().getString(USER_PHOTO, null);
    }

    /**
     * Instance methods, reached through getActiveSession; they don't notify listeners.
     */
    public void setUserName(String name) {
        prefs().edit().putString(USER_NAME, name).apply();
    }

    public void setUserPhoto(String photo) {
        prefs().edit().putString(USER_PHOTO, photo).apply();
    }
}
