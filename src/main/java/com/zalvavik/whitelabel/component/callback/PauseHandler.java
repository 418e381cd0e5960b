package com.zalvavik.whitelabel.component.callback;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A Handler on the main looper for the replies of the API. Its subclasses say in storeMessage
 * whether a reply may be kept for a paused screen, and handle it in processMessage.
 */
public abstract class PauseHandler extends Handler {

    public PauseHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
        processMessage(msg);
    }

    protected abstract boolean storeMessage(Message msg);

    protected abstract void processMessage(Message msg);
}
