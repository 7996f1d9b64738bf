package lp.me.offlinebrowser.service;

import android.app.IntentService;
import android.content.Intent;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.event.SaveOrUpdatePageEvent;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.presenter.PagePresenter;
import lp.me.offlinebrowser.util.AppConstants;
import lp.me.offlinebrowser.util.AppUtils;
import lp.me.offlinebrowser.util.LogUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Saves a web page for offline reading under OfflineBrowser/<folder without spaces>/index.html,
 * with its images, PDF links and linked pages as the SERVICE_ extras ask, and reports progress by
 * broadcast. Intents are worked off one at a time on the service's own thread; after each, the
 * intents waiting on BRActivity.download_queue are taken, and the service stops when none is left.
 */
public class DownloadService extends IntentService {

    private String folderKey;
    private File folder;
    private boolean saveImages;
    private boolean savePdfs;
    private boolean defaultTitle;
    /**
     * Files saved so far, and files known so far: the pages queued, and the images and PDFs met.
     * A file that fails is no longer counted as known.
     */
    private int count;
    private int known;
    /**
     * Local file names of saved images and PDFs by address; null for one that failed.
     */
    private Map<String, String> resources;
    /**
     * The title of the row this download stored because none was stored for its folder; null
     * when the row was stored already.
     */
    private String title;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        while (intent != null) {
            download(intent);
            intent = BRActivity.download_queue.poll();
        }
    }

    private void download(Intent intent) {
        folderKey = intent.getStringExtra(AppConstants.SERVICE_PAGE_FOLDER);
        folder = new File(getExternalFilesDir(null), "OfflineBrowser/" + folderKey.replaceAll(" ", ""));
        saveImages = "true".equals(intent.getStringExtra(AppConstants.SERVICE_PAGE_IMAGE));
        savePdfs = "true".equals(intent.getStringExtra(AppConstants.SERVICE_PAGE_PDF));
        defaultTitle = "true".equals(intent.getStringExtra(AppConstants.SERVICE_PAGE_IS_TITLE));
        int maxDepth = Integer.parseInt(intent.getStringExtra(AppConstants.SERVICE_PAGE_DEPTH));
        int linksLeft = Integer.parseInt(intent.getStringExtra(AppConstants.SERVICE_PAGE_LINK));
        File[] oldFiles = folder.listFiles();
        if ("true".equals(intent.getStringExtra(AppConstants.SERVICE_PAGE_DOWNLOAD_AGAIN)) && oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        folder.mkdirs();
        storeNewPage(intent);
        count = 0;
        known = 1;
        resources = new HashMap<>();

        // Pages in the order they are saved, with their local file names and depths.
        List<String> addresses = new ArrayList<>();
        Map<String, String> pages = new HashMap<>();
        Map<String, Integer> depths = new HashMap<>();
        Map<String, String> failedPages = new HashMap<>();
        String start = intent.getStringExtra(AppConstants.SERVICE_PAGE_URL);
        addresses.add(start);
        pages.put(start, "index.html");
        depths.put(start, 0);

        for (int i = 0; i < addresses.size(); i++) {
            String address = addresses.get(i);
            try {
                Document page = Jsoup.connect(address).get();
                int depth = depths.get(address);
                if (i == 0 && title != null && defaultTitle) {
                    title = PagePresenter.titleOf(page);
                }
                if (saveImages) {
                    for (Element image : page.select("img[src]")) {
                        saveResource(image, "src");
                    }
                }
                for (Element link : page.select("a[href]")) {
                    String target = address(link, "href");
                    if (depth < maxDepth && linksLeft > 0 && target.startsWith("http") && !isPdf(target)
                            && !pages.containsKey(target)) {
                        linksLeft--;
                        known++;
                        addresses.add(target);
                        pages.put(target, "page" + addresses.size() + ".html");
                        depths.put(target, depth + 1);
                    }
                    if (pages.containsKey(target)) {
                        link.attr("href", pages.get(target));
                    } else if (savePdfs && isPdf(target)) {
                        saveResource(link, "href");
                    }
                }
                page.charset(StandardCharsets.UTF_8);
                write(page.outerHtml().getBytes(StandardCharsets.UTF_8), pages.get(address));
                count++;
                broadcast(AppConstants.STATUS_DOWNLOADING);
            } catch (IOException e) {
                LogUtils.d(getClass(), "Cannot save " + address + ": " + e);
                if (i == 0) {
                    finish(AppConstants.STATUS_INTERRUPTED);
                    return;
                }
                known--;
                failedPages.put(pages.get(address), address);
            }
        }

        // Links to pages that could not be saved point at them online again.
        if (!failedPages.isEmpty()) {
            for (String address : addresses) {
                File file = new File(folder, pages.get(address));
                if (!file.exists()) {
                    continue;
                }
                try {
                    Document page = Jsoup.parse(file, "UTF-8");
                    for (Element link : page.select("a[href]")) {
                        if (failedPages.containsKey(link.attr("href"))) {
                            link.attr("href", failedPages.get(link.attr("href")));
                        }
                    }
                    write(page.outerHtml().getBytes(StandardCharsets.UTF_8), file.getName());
                } catch (IOException e) {
                    LogUtils.d(getClass(), "Cannot mend links of " + file + ": " + e);
                }
            }
        }
        finish(AppConstants.STATUS_DOWNLOADED);
    }

    /**
     * Stores the page's row from the intent's extras, as HomeFragment builds it, when none is
     * stored for its folder yet, so that the outcome is kept even if the list never saves it.
     */
    private void storeNewPage(Intent intent) {
        SaveOrUpdatePageEvent event = new SaveOrUpdatePageEvent();
        event.setUrl(intent.getStringExtra(AppConstants.SERVICE_PAGE_URL));
        event.setTitle(intent.hasExtra(AppConstants.SERVICE_PAGE_TITLE) ? intent.getStringExtra(AppConstants.SERVICE_PAGE_TITLE) : "New Page");
        event.setDownloadImage(saveImages);
        event.setDownloadPdf(savePdfs);
        event.setMaxDepth(intent.getStringExtra(AppConstants.SERVICE_PAGE_DEPTH));
        event.setMaxLink(intent.getStringExtra(AppConstants.SERVICE_PAGE_LINK));
        event.setTag(intent.getStringExtra(AppConstants.SERVICE_PAGE_TAG));
        event.setFolder(folderKey);
        event.setTitleDefault(defaultTitle);
        title = null;
        Realm store = Realm.getDefaultInstance();
        store.executeTransaction(realm -> {
            if (realm.where(WebPageInfoRealm.class).equalTo("folder", folderKey).findFirst() == null) {
                realm.insertOrUpdate(AppUtils.createPageByEvent(event));
                title = event.getTitle();
            }
        });
        store.close();
    }

    /**
     * Saves the image or PDF that the attribute points at, once per address, and points the
     * attribute at the saved file. One that fails keeps its address.
     */
    private void saveResource(Element element, String attribute) {
        String address = address(element, attribute);
        if (!address.startsWith("http")) {
            return;
        }
        if (!resources.containsKey(address)) {
            String name = resources.size() + "_" + address.replaceAll("[?#].*", "")
                    .replaceAll(".*/", "").replaceAll("[^A-Za-z0-9._-]", "_");
            known++;
            try {
                write(Jsoup.connect(address).ignoreContentType(true).maxBodySize(0).execute().bodyAsBytes(), name);
                count++;
                broadcast(AppConstants.STATUS_DOWNLOADING);
            } catch (IOException e) {
                LogUtils.d(getClass(), "Cannot save " + address + ": " + e);
                known--;
                name = null;
            }
            resources.put(address, name);
        }
        if (resources.get(address) != null) {
            element.attr(attribute, resources.get(address));
        }
    }

    private static String address(Element element, String attribute) {
        return element.absUrl(attribute).replaceAll("#.*", "");
    }

    private static boolean isPdf(String address) {
        return address.replaceAll("\\?.*", "").toLowerCase(Locale.ROOT).endsWith(".pdf");
    }

    private void write(byte[] data, String name) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(data);
        }
    }

    /**
     * The page's stored row takes the outcome, and the title when this download stored the row;
     * a row deleted meanwhile stays deleted. Then the last broadcast tells the outcome.
     */
    private void finish(String status) {
        Realm store = Realm.getDefaultInstance();
        store.executeTransaction(realm -> {
            WebPageInfoRealm page = realm.where(WebPageInfoRealm.class).equalTo("folder", folderKey).findFirst();
            if (page != null) {
                page.setStatus(status);
                page.setCount(String.valueOf(count));
                page.setSize(String.valueOf(known - count));
                page.setMaxSize(String.valueOf(known));
                if (title != null) {
                    page.setTitle(title);
                }
                realm.insertOrUpdate(page);
            }
        });
        store.close();
        broadcast(status);
    }

    private void broadcast(String status) {
        Intent progress = new Intent("lp.me.offlinebrowser.service.downloadservice");
        progress.setPackage(getPackageName());
        progress.putExtra(AppConstants.BROADCAST_FOLDER, folderKey);
        progress.putExtra(AppConstants.BROADCAST_STATUS, status);
        progress.putExtra(AppConstants.BROADCAST_COUNT, count);
        progress.putExtra(AppConstants.BROADCAST_MAX_SIZE, known);
        progress.putExtra(AppConstants.BROADCAST_QUEUE_SIZE, known - count);
        sendBroadcast(progress);
    }
}
