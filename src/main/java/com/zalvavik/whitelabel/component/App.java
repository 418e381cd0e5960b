package com.zalvavik.whitelabel.component;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import com.zalvavik.whitelabel.R;
import com.zalvavik.whitelabel.exception.GTException;
import com.zalvavik.whitelabel.util.LogUtil;

import java.util.Locale;

/**
 * The application: its context, its flavour (a single project, a master of projects, or the
 * platform) from the settings, and the state that the screens share.
 */
public class App extends Application {

    /** Whether the app has a tour to show under About. */
    public static boolean HAS_TOUR = false;

    private static App instance;
    private static int bundleId;
    private static int categoryId;
    private static String contactEmail;
    private static boolean sharingEnabled = true;
    private static boolean inPrivateBundle = false;
    private static boolean popupVisible = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HAS_TOUR = getResources().getBoolean(R.bool.setting_has_tour);
        resetBundleId();
    }

    public static Context getContext() {
        return instance;
    }

    public static void toastMsg(String msg) {
        toastMsg(msg, Toast.LENGTH_SHORT);
    }

    public static void toastMsg(String msg, int duration) {
        Toast.makeText(getContext(), msg, duration).show();
    }

    /**
     * Sets the language of the given context's resources; a null code clears the chosen language.
     * A code may carry a region as "zh-rTW".
     */
    public static void setLocale(Context context, String langCode) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        if (langCode == null) {
            config.setLocale(null);
        } else {
            String[] parts = langCode.split("-r");
            config.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
        }
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public static int getBundleId() {
        return bundleId;
    }

    public static void setBundleId(int id) {
        bundleId = id;
    }

    /** Back to the bundle id of the settings (0 unless the app is a single project). */
    public static void resetBundleId() {
        bundleId = instance.getResources().getInteger(R.integer.setting_bundle_id);
    }

    public static int getMasterId() {
        return instance.getResources().getInteger(R.integer.setting_master_id);
    }

    public static boolean isBundle() {
        return instance.getResources().getInteger(R.integer.setting_bundle_id) > 0;
    }

    public static boolean isMaster() {
        return !isBundle() && getMasterId() > 0;
    }

    public static boolean isZalvavik() {
        return !isBundle() && !isMaster();
    }

    /** The messaging token that the messaging service was last handed. */
    public static String getDeviceToken() {
        return instance.getSharedPreferences("firebase_messaging", MODE_PRIVATE).getString("token", null);
    }

    public static void setCategoryId(int id) {
        categoryId = id;
    }

    public static void setContactEmail(String email) {
        contactEmail = email;
    }

    public static void setSharingEnabled(boolean enabled) {
        sharingEnabled = enabled;
    }

    public static boolean isSharingEnabled() {
        return sharingEnabled;
    }

    public static void setIsInPrivateBundle(boolean isPrivate) {
        inPrivateBundle = isPrivate;
    }

    public static boolean isInPrivateBundle() {
        return inPrivateBundle;
    }

    public static boolean isUsingCategoriesAsSilos() {
        return instance.getResources().getBoolean(R.bool.setting_categories_as_silos);
    }

    public static boolean isPopupVisible() {
        return popupVisible;
    }

    public static void setPopupVisible(boolean visible) {
        popupVisible = visible;
    }

    /** Analytics hits are logged. */
    public static void sendAnalyticsEventActionHit(int stringResId) {
        LogUtil.log("Analytics", instance.getString(stringResId));
    }

    /** Logs the exception and tells the user its message. */
    public static void resolveException(GTException exception) {
        LogUtil.log("App", String.valueOf(exception.getMessage()));
        toastMsg(exception.getMessage());
    }
}
