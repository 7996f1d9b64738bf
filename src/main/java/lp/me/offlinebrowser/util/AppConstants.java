/*
 * Holds the fixed keys and values the app shares: intent extra names, download service keys,
 * broadcast keys, page status labels, view-type codes and the label for untagged pages. Each key
 * only works when the code that writes a value and the code that reads it use the same constant,
 * so changing a value's spelling affects both sides at once.
 */
package lp.me.offlinebrowser.util;

public class AppConstants {
    public static final String EXTRAS_PAGE_FOLDER = "folder";
    public static final String EXTRAS_PAGE_TITLE = "title";
    public static final String EXTRAS_PAGE_URL = "url";
    public static final String EXTRAS_PAGE_IMAGE = "imageDownload";
    public static final String EXTRAS_PAGE_PDF = "pdfDownload";
    public static final String EXTRAS_URL_TO_SAVE = "urlToSave";
    public static final String EXTRAS_TEXT_FROM_SHARE = "text_from_share";
    public static final String EXTRAS_TAG = "EXTRAS_TAG";
    public static final String EXTRAS_PAGE_DEPTH = "maxDepth";
    public static final String EXTRAS_PAGE_LINK = "maxLinks";

    /**
     * Keys for the extras that AppUtils.createIntentByEvent puts on the DownloadService intent.
     * Several share a spelling with the EXTRAS_ keys above, but the URL and folder keys differ
     * ("urlpath" against "url"), so the two sets cannot be swapped for each other.
     */
    public static final String SERVICE_PAGE_URL = "urlpath";
    public static final String SERVICE_PAGE_TITLE = "title";
    public static final String SERVICE_PAGE_LINK = "maxLinks";
    public static final String SERVICE_PAGE_IMAGE = "imageDownload";
    public static final String SERVICE_PAGE_PDF = "pdfDownload";
    public static final String SERVICE_PAGE_DEPTH = "maxDepth";
    public static final String SERVICE_PAGE_FOLDER = "folerpath";
    public static final String SERVICE_PAGE_TAG = "page_tag";
    public static final String SERVICE_PAGE_IS_TITLE = "page_default_title";
    public static final String SERVICE_PAGE_DOWNLOAD_AGAIN = "download";

    public static final String BROADCAST_COUNT = "COUNT";
    public static final String BROADCAST_MAX_SIZE = "MAX_SIZE";
    public static final String BROADCAST_STATUS = "STATUS";
    public static final String BROADCAST_FOLDER = "BROADCAST_FOLDER";
    public static final String BROADCAST_QUEUE_SIZE = "QUEUE_SIZE";

    /**
     * AppUtils.createPageByEvent gives every new page record STATUS_DOWNLOADING.
     */
    public static final String STATUS_DOWNLOADED = "DOWNLOADED";
    public static final String STATUS_DOWNLOADING = "DOWNLOADING";
    public static final String STATUS_INTERRUPTED = "INTERRUPTED";
    public static final String STATUS_DELETING = "DELETING";
    public static final String STATUS_DELETED = "DELETED";

    public static final int BUNDLE_VIEW_HOME = 0;
    public static final int BUNDLE_VIEW_TAG = 1;
    public static final String BUNDLE_VIEW_TYPE = "BUNDLE_VIEW_TYPE";
    public static final String BUNDLE_TAG_NAME = "BUNDLE_TAG_NAME";

    /**
     * Same text that PrefManager.getDefaultTag returns when no tag has been saved.
     */
    public static final String STRING_NO_TAG = "No Tag";
}
