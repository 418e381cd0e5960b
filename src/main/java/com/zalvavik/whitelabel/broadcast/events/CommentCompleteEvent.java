/*
 * Holds the scope id and body of a posted comment; both are set once in the constructor and only
 * read afterwards.
 */
package com.zalvavik.whitelabel.broadcast.events;

/**
 * A comment has been posted to a scope.
 */
public class CommentCompleteEvent {

    private final String scopeId;
    private final String body;

    public CommentCompleteEvent(String scopeId, String body) {
        this.scopeId = scopeId;
        this.body = body;
    }

    public String getScopeId() {
        return scopeId;
    }

    public String getBody() {
        return body;
    }
}
