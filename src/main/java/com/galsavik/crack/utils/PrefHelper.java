package com.galsavik.crack.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, kept in SharedPreferences so that the many short-lived instances
 * (PrefHelper(this).gametype = ...) all see the same data. A Java class with bean getters and
 * setters, because Kotlin callers use both forms: pref.authToken and pref.getAuthToken(),
 * pref.isSubscribed = 1 and pref.setSubscribed(1). The list values are JSON text that the callers
 * build and parse with Gson themselves.
 *
 * Built with an Activity it also holds the progress dialog, which exists right after construction
 * (callers read pref.mDialog!!.isShowing before any showProgress).
 */
public class PrefHelper {

    private static final String PREF_NAME = "com.galsavik.crack.pref";

    private final SharedPreferences pref;

    /** The progress dialog; null when the context is not an Activity (service, application). */
    public Dialog mDialog;

    public PrefHelper(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        if (context instanceof Activity) {
            mDialog = createDialog(context);
        }
    }

    private static Dialog createDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("Please wait...");
        dialog.setCancelable(false);
        return dialog;
    }

    /** Shows the one progress dialog of this instance; a second call while it shows does nothing. */
    public void showProgress(Context context) {
        if (mDialog == null && context instanceof Activity) {
            mDialog = createDialog(context);
        }
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    /** Safe with no dialog (service or application holders) and with a dialog not showing. */
    public void hideProgress() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private String getString(String key, String defValue) {
        return pref.getString(key, defValue);
    }

    private void putString(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    private int getInt(String key) {
        return pref.getInt(key, 0);
    }

    private void putInt(String key, int value) {
        pref.edit().putInt(key, value).apply();
    }

    public String getAuthToken() { return getString("authToken", ""); }
    public void setAuthToken(String value) { putString("authToken", value); }

    public int getUserId() { return getInt("userId"); }
    public void setUserId(int value) { putInt("userId", value); }

    public String getUserName() { return getString("userName", ""); }
    public void setUserName(String value) { putString("userName", value); }

    public String getProfilePic() { return getString("profilePic", ""); }
    public void setProfilePic(String value) { putString("profilePic", value); }

    public String getPlayfabId() { return getString("playfabId", ""); }
    public void setPlayfabId(String value) { putString("playfabId", value); }

    public String getSessionTicket() { return getString("sessionTicket", ""); }
    public void setSessionTicket(String value) { putString("sessionTicket", value); }

    public String getPromoCode() { return getString("promoCode", ""); }
    public void setPromoCode(String value) { putString("promoCode", value); }

    /** 1 when the user has the pro version, else 0. */
    public int isSubscribed() { return getInt("isSubscribed"); }
    public void setSubscribed(int value) { putInt("isSubscribed", value); }

    public int isProDailyBundleSubscribed() { return getInt("isProDailyBundleSubscribed"); }
    public void setProDailyBundleSubscribed(int value) { putInt("isProDailyBundleSubscribed", value); }

    /** "Solo", "Battle", "YourTurn" or "". */
    public String getGametype() { return getString("gametype", ""); }
    public void setGametype(String value) { putString("gametype", value); }

    public int getOpponentId() { return getInt("opponentId"); }
    public void setOpponentId(int value) { putInt("opponentId", value); }

    public String getOpponentName() { return getString("opponentName", ""); }
    public void setOpponentName(String value) { putString("opponentName", value); }

    public String getOpponentProfileImage() { return getString("opponentProfileImage", ""); }
    public void setOpponentProfileImage(String value) { putString("opponentProfileImage", value); }

    public int getTutorialCount() { return getInt("tutorialCount"); }
    public void setTutorialCount(int value) { putInt("tutorialCount", value); }

    public int getReviewCount() { return getInt("reviewCount"); }
    public void setReviewCount(int value) { putInt("reviewCount", value); }

    /** The last Drug IQ level name reached; "0" while there is none. */
    public String getIqPercent() { return getString("iqPercent", "0"); }
    public void setIqPercent(String value) { putString("iqPercent", value); }

    /** JSON of ArrayList<CategoryModel>; "" while nothing is cached. */
    public String getListCategory() { return getString("listCategory", ""); }
    public void setListCategory(String value) { putString("listCategory", value); }

    /** JSON of the image URLs, in the order of listCategory. */
    public String getListImage() { return getString("listImage", ""); }
    public void setListImage(String value) { putString("listImage", value); }

    /** JSON of ArrayList<Levels>. */
    public String getListLevels() { return getString("listLevels", ""); }
    public void setListLevels(String value) { putString("listLevels", value); }

    /** 1 every day, 2 weekdays, 3 weekends, 0 off. */
    public int getDailyReminderType() { return getInt("dailyReminderType"); }
    public void setDailyReminderType(int value) { putInt("dailyReminderType", value); }

    /** 4 when the daily bonus reminder is on, 0 off. */
    public int getDailyBonusReminderType() { return getInt("dailyBonusReminderType"); }
    public void setDailyBonusReminderType(int value) { putInt("dailyBonusReminderType", value); }

    /** "1" once today's bonus is claimed; null until anything is stored. */
    public String isCurrentDayBonusClaim() { return getString("currentDayBonusClaim", null); }
    public void setCurrentDayBonusClaim(String value) { putString("currentDayBonusClaim", value); }

    public String getBucket_name() { return getString("bucket_name", ""); }
    public void setBucket_name(String value) { putString("bucket_name", value); }

    public String getSecret_key() { return getString("secret_key", ""); }
    public void setSecret_key(String value) { putString("secret_key", value); }

    public String getAccess_key() { return getString("access_key", ""); }
    public void setAccess_key(String value) { putString("access_key", value); }
}
