/*
 * Static helpers for connectivity and running-service checks, folder sizes, avatar colors,
 * dp-to-pixel conversion, relative dates, URL checks and a random ad decision. createPageByEvent
 * and createIntentByEvent read the same SaveOrUpdatePageEvent fields: the first builds a
 * WebPageInfoRealm record and the second builds a DownloadService intent, and both store numbers
 * and flags as strings. The Random in rand is shared by every isShowAd call, and the two activity
 * flags are public mutable state that starts false and is never changed in this class.
 */
package lp.me.offlinebrowser.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.webkit.URLUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.event.SaveOrUpdatePageEvent;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.service.DownloadService;

public class AppUtils {
    static Random rand = new Random();
    /**
     * Alphabet for getCharPosition; a character's index here, plus one, is its position.
     */
    static String line = "abcdefghijklmnopqrstuvwxyz0123456789";
    public static  boolean isMainActivityActive = false;
    public static  boolean isActivityActive = false;

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * The limit of Integer.MAX_VALUE puts no cap on the list, and the match compares fully
     * qualified class names.
     */
    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recurses into subdirectories and adds up file lengths. A path that does not exist is not a
     * directory, and File.length gives 0 for it, so the result is 0.
     */
    public static long getFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = dir.length();
        }
        return size;
    }

    public static int getCharPosition(char c) {
        // Matching ignores case. For example, 'a' or 'A' gives 1, 'z' gives 26, '0' gives 27 and
        // '9' gives 36, and any other character makes indexOf return -1, so the result is 0.
        return line.indexOf(String.valueOf(c).toLowerCase()) + 1;
    }

    public static int getColorByPosition(int pos, Context context) {
        TypedArray ta = context.getResources().obtainTypedArray(R.array.profile_colors);
        // The modulo wraps large positions around the color list; with 5 colors, position 7 picks
        // index 2. recycle must run after the read because the TypedArray cannot be used
        // afterwards.
        int colorPos = pos % ta.length();
        int color = ta.getColor(colorPos, 0);
        ta.recycle();
        return color;
    }

    /**
     * Size and max size start at "1", count starts at "0" and the date is the current time. Every
     * number and flag is kept as a string, so a max depth of 2 becomes "2" and an unset pdf flag
     * becomes "false".
     */
    public static WebPageInfoRealm createPageByEvent(SaveOrUpdatePageEvent event){
        WebPageInfoRealm webpage = new WebPageInfoRealm();
        webpage.setLink(event.getUrl());
        webpage.setTitle(event.getTitle());
        webpage.setMaxLinks(String.valueOf(event.getMaxLink()));
        webpage.setDepth(String.valueOf(event.getMaxDepth()));
        webpage.setPdfDownload(String.valueOf(event.isDownloadPdf()));
        webpage.setImageDownload(String.valueOf(event.isDownloadImage()));
        webpage.setScriptDownload(String.valueOf(event.isDownloadScript()));
        webpage.setDateWebpage(Calendar.getInstance().getTime());
        webpage.setSize(String.valueOf(1));
        webpage.setCount(String.valueOf(0));
        webpage.setMaxSize(String.valueOf(1));
        webpage.setStatus(AppConstants.STATUS_DOWNLOADING);
        webpage.setTag(event.getTag());
        webpage.setDefaultTitle(String.valueOf(event.isTitleDefault()));
        webpage.setFolder(event.getFolder());
        return webpage;
    }

    public static Intent createIntentByEvent(Context context, SaveOrUpdatePageEvent event) {
        Intent i = new Intent(context, DownloadService.class);
        i.putExtra(AppConstants.SERVICE_PAGE_URL, event.getUrl());
        // The title extra is added only for a user-chosen title, and SERVICE_PAGE_IS_TITLE
        // separately carries whether the default title is in use.
        if (!event.isTitleDefault())
            i.putExtra(AppConstants.SERVICE_PAGE_TITLE, event.getTitle());
        i.putExtra(AppConstants.SERVICE_PAGE_IMAGE, String.valueOf(event.isDownloadImage()));
        i.putExtra(AppConstants.SERVICE_PAGE_PDF, String.valueOf(event.isDownloadPdf()));
        i.putExtra(AppConstants.SERVICE_PAGE_DEPTH, String.valueOf(event.getMaxDepth()));
        i.putExtra(AppConstants.SERVICE_PAGE_LINK, String.valueOf(event.getMaxLink()));
        i.putExtra(AppConstants.SERVICE_PAGE_FOLDER, event.getFolder());
        i.putExtra(AppConstants.SERVICE_PAGE_TAG, event.getTag());
        i.putExtra(AppConstants.SERVICE_PAGE_IS_TITLE, String.valueOf(event.isTitleDefault()));
        // The download-again flag is the string "true" only for an edit. Unlike createPageByEvent,
        // this intent carries no script-download flag.
        if (event.isEdit())
            i.putExtra(AppConstants.SERVICE_PAGE_DOWNLOAD_AGAIN, "true");
        else
            i.putExtra(AppConstants.SERVICE_PAGE_DOWNLOAD_AGAIN, "false");
        return i;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp      A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @param context Context to get resources and device specific display metrics
     * @return An int value to represent px equivalent to dp depending on device density
     */
    public static int dpToPx(int dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by the horizontal physical dpi rather than the density bucket, relative to 160.
        // For example, with xdpi 320, 10 dp gives Math.round(10 * 2.0) = 20 px.
        int px = Math.round(dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }

    public static String getNiceDate(Date data_value) {
        // Builds text relative to the current time, and the one-minute resolution means the output
        // never counts seconds.
        String niceDateStr = DateUtils.getRelativeTimeSpanString(
                data_value.getTime(),
                Calendar.getInstance().getTimeInMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
        return niceDateStr;
    }

    public static boolean checkValidURL(String url) {
        try {
            // All three checks must pass. A string without a scheme, such as "example.com", makes
            // the URL constructor throw, so the method returns false.
            new URL(url);
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches();
        } catch (MalformedURLException e) {
            return false;
        }
    }

    public static boolean isShowAd() {
        // The first draw shows the ad half the time, and otherwise a second draw gives another
        // half chance, so the ad is shown with probability 3/4 in total.
        int i = rand.nextInt(2);
        if (i == 1) {
            LogUtils.d(AppUtils.class, "Show ADDDDDD");
            return true;
        } else if (rand.nextInt(2) == 1) {
            LogUtils.d(AppUtils.class, "Show ADDDDDD");
            return true;
        } else {
            return false;
        }
    }
}
