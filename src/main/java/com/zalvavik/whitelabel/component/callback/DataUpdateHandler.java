package com.zalvavik.whitelabel.component.callback;

import android.os.Message;

import com.zalvavik.whitelabel.component.App;
import com.zalvavik.whitelabel.component.model.MultiMap;
import com.zalvavik.whitelabel.constant.C;
import com.zalvavik.whitelabel.exception.GTException;

/**
 * Hands a screen's reply to it: a 200 reply to displayData, any other code to handleAPIError and
 * an exception to handleException.
 */
public class DataUpdateHandler extends PauseHandler {

    /**
     * What takes the replies: a screen (GTDataFragment) or an activity such as the launcher, which
     * by default shows an error's message.
     */
    public interface DataScreen {
        void displayData(MultiMap result);

        default void handleAPIError(int requestCode, String errorMsg) {
            App.toastMsg(errorMsg);
        }

        default void handleException(Exception exception) {
            App.resolveException(GTException.wrapException(exception));
        }
    }

    private final DataScreen fragment;

    public DataUpdateHandler(DataScreen fragment) {
        this.fragment = fragment;
    }

    @Override
    protected boolean storeMessage(Message msg) {
        return true;
    }

    @Override
    protected void processMessage(Message msg) {
        Exception error = (Exception) msg.getData().getSerializable("error");
        MultiMap result = (MultiMap) msg.getData().getSerializable("result");
        if (error != null) {
            fragment.handleException(error);
        } else if (result.getInt(C.api.keyName.code) == 200) {
            fragment.displayData(result);
        } else {
            fragment.handleAPIError(result.getInt(C.api.keyName.code), result.getString(C.api.keyName.error));
        }
    }
}
