/*
 * Reads and writes user settings in the app's default SharedPreferences. Each setter puts one key
 * and calls commit, which writes to storage before it returns. Each getter supplies a default when
 * the key is unset: first time, image download and default browser default to true, pdf download
 * to false, max depth and max links to "0", and the tag to "No Tag". Depth and link limits are
 * kept as strings, so callers must parse them.
 */
package lp.me.offlinebrowser.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Handle preference
 */
public class PrefManager {
    private SharedPreferences mPref;

    /**
     * A single editor made in the constructor is reused by every setter, so values put on it pile
     * up on the same editor.
     */
    private SharedPreferences.Editor mEditor;

    // First time app started
    private String KEY_FIRST_TIME = "firstTime";

    private String KEY_IMAGE_DOWNLOAD = "imageDownload";

    private String KEY_PDF_DOWNLOAD = "pdfDownload";

    private String KEY_MAX_DEPTH = "maxDepth";

    private String KEY_MAX_LINK = "maxLinks";

    private String KEY_DEFAULT_BROWSER = "isDefaultBrowser";

    private String KEY_DEFAULT_TAG = "defaultTag";

    public PrefManager(Context context) {
        mPref = PreferenceManager.getDefaultSharedPreferences(context);
        mEditor = mPref.edit();
    }

    public void setFirstTime(boolean value) {
        mEditor.putBoolean(KEY_FIRST_TIME, value);
        mEditor.commit();
    }

    public boolean isFirstTime() {
        return mPref.getBoolean(KEY_FIRST_TIME, true);
    }

    public void setImageDownload(boolean value) {
        mEditor.putBoolean(KEY_IMAGE_DOWNLOAD, value);
        mEditor.commit();
    }


    public boolean isImageDownload() {
        return mPref.getBoolean(KEY_IMAGE_DOWNLOAD, true);
    }

    public void setPdfDownload(boolean value) {
        mEditor.putBoolean(KEY_PDF_DOWNLOAD, value);
        mEditor.commit();
    }


    public boolean isPdfDownload() {
        return mPref.getBoolean(KEY_PDF_DOWNLOAD, false);
    }

    public void setDefaultBrowser(boolean value) {
        mEditor.putBoolean(KEY_DEFAULT_BROWSER, value);
        mEditor.commit();
    }


    public boolean isDefaultBrowser() {
        return mPref.getBoolean(KEY_DEFAULT_BROWSER, true);
    }

    public void setMaxDepth(String value) {
        mEditor.putString(KEY_MAX_DEPTH, value);
        mEditor.commit();
    }

    /**
     * The default "0" is a string, so a caller that parses it gets 0 when nothing has been saved.
     */
    public String getMaxDepth() {
        return mPref.getString(KEY_MAX_DEPTH, "0");
    }

    public void setMaxLink(String value) {
        mEditor.putString(KEY_MAX_LINK, value);
        mEditor.commit();
    }

    public String getMaxLink() {
        return mPref.getString(KEY_MAX_LINK, "0");
    }

    public void setDefaultTag(String value) {
        mEditor.putString(KEY_DEFAULT_TAG, value);
        mEditor.commit();
    }

    public String getDefaultTag() {
        // The default text matches AppConstants.STRING_NO_TAG.
        return mPref.getString(KEY_DEFAULT_TAG, "No Tag");
    }
}
