package com.zalvavik.whitelabel.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalvavik.whitelabel.api.exception.APIException;
import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.session.AppSession;
import com.zalvavik.whitelabel.translation.JSONTranslator;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The server's calls. Each call sends one request on a background thread, then sends the handler
 * a Message whose data holds "result" (the reply as a MultiMap, with the keys of the projection)
 * or "error" (the Exception). Every reply carries a code (200 for success) and an error text. An
 * API that uses the session sends the session key with every request.
 */
public class API {

    private final Handler handler;
    private final String[] projection;
    private final boolean useSession;
    private int pageLimit = 0;

    public API(Handler handler, String[] projection) {
        this(handler, projection, true);
    }

    public API(Handler handler, boolean useSession) {
        this(handler, null, useSession);
    }

    private API(Handler handler, String[] projection, boolean useSession) {
        this.handler = handler;
        this.projection = projection;
        this.useSession = useSession;
    }

    public boolean isUseSession() {
        return useSession;
    }

    public void setPageLimit(int limit) {
        pageLimit = limit;
    }

    /** Signs in; the reply holds the session key and the user. */
    public void doLogin(String userName) {
        send("login", param("userName", userName));
    }

    /** The user's name, photo and points, of the bundle that is open or of the master. */
    public void getWidget() {
        Map<String, String> params = new HashMap<>();
        if (App.getBundleId() > 0) {
            params.put("bundleId", String.valueOf(App.getBundleId()));
        } else if (App.isMaster()) {
            params.put(C.connection.url.param.masterId, String.valueOf(App.getMasterId()));
        }
        send("widget", params);
    }

    public void getUserInboxCount() {
        send("inbox/count", new HashMap<>());
    }

    public void getUserNotificationsCount() {
        send("notifications/count", new HashMap<>());
    }

    /** The master's projects. */
    public void getProjectList() {
        send("projects", param(C.connection.url.param.masterId, String.valueOf(App.getMasterId())));
    }

    public void getTeamList(APIConnector.ListScope scope, String scopeId, String query) {
        Map<String, String> params = scoped(scope, scopeId);
        params.put("keywords", query);
        send("teams", params);
    }

    public void getGameList(APIConnector.ListScope scope, String scopeId, Map<String, String> filters) {
        Map<String, String> params = scoped(scope, scopeId);
        if (filters != null) {
            params.putAll(filters);
        }
        send("games", params);
    }

    /** The games of the bundle that is open. */
    public void getGameList(Map<String, String> filters) {
        getGameList(APIConnector.ListScope.BUNDLE, String.valueOf(App.getBundleId()), filters);
    }

    public void doJoinGame(String gameId) {
        send("game/join", param(C.connection.url.param.gameId, gameId));
    }

    public void getCommentList(APIConnector.ListScope scope, String scopeId) {
        send("comments", scoped(scope, scopeId));
    }

    /** The comments of every scope. */
    public void getCommentList() {
        send("comments", scoped(null, null));
    }

    public void doComment(String scope, String scopeId, String body) {
        Map<String, String> params = new HashMap<>();
        params.put("scope", scope);
        params.put("scopeId", scopeId);
        params.put("body", body);
        send("comment", params);
    }

    public void getTeam(String teamId, String keywords) {
        Map<String, String> params = param("teamId", teamId);
        params.put("keywords", keywords);
        send("team", params);
    }

    public void doJoinTeam(String teamId) {
        send("team/join", param("teamId", teamId));
    }

    public void doUnJoinTeam(String teamId) {
        send("team/unjoin", param("teamId", teamId));
    }

    public void getReward(String rewardId) {
        send("reward", param("rewardId", rewardId));
    }

    public void getRewardList(APIConnector.ListScope scope, String scopeId) {
        send("rewards", scoped(scope, scopeId));
    }

    /** Claims a challenge with the user's answer; the reply is the claim's result. */
    public void doClaim(String challengeId, String answer) {
        Map<String, String> params = param("challengeId", challengeId);
        params.put("answer", answer);
        send("claim", params);
    }

    /** The promotional message to show, if any. */
    public void getAlerts() {
        send("alerts", new HashMap<>());
    }

    public void doUpdateUser(Map<String, String> params) {
        send("user/update", new HashMap<>(params));
    }

    private static Map<String, String> param(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private Map<String, String> scoped(APIConnector.ListScope scope, String scopeId) {
        Map<String, String> params = new HashMap<>();
        if (scope != null) {
            params.put("scope", scope.name().toLowerCase(Locale.ROOT));
        }
        params.put("scopeId", scopeId);
        if (pageLimit > 0) {
            params.put("limit", String.valueOf(pageLimit));
        }
        return params;
    }

    private void send(final String action, final Map<String, String> params) {
        if (useSession) {
            params.put("sessionKey", AppSession.curSessionKey());
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                try {
                    String reply = APIConnector.post(action, params);
                    data.putSerializable("result", new JSONTranslator(projection).parseJSONString(reply));
                } catch (Exception e) {
                    data.putSerializable("error", new APIException(action + ": " + e.getMessage(), e));
                }
                Message msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
