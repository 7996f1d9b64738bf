/*
 * Keeps an in-memory list of saved web pages, newest first, and mirrors each change to an
 * IPageView as a whole-list reload or a single ADD, UPDATE or DELETE at a position. loadData,
 * getData or getDataByTag fill the list from Realm, and refreshData clears and refills it.
 * editItem, addItem, updateItem and updateFirstTitle change entries in memory only, and
 * saveChanges later writes the whole list back to Realm. Every list entry is a clone() result, so
 * the entries outlive the Realm instance that each method opens and closes. Entries are matched by
 * folder, and a page's title comes from titleOf.
 */
package lp.me.offlinebrowser.presenter;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.LogUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PagePresenter extends BasePresenter {
    private IPageView view;
    private String tagName;
    /**
     * Shared by every method; the position passed to the view is always an index into this list.
     */
    List<WebPageInfoRealm> pageInfoList;

    public interface IPageView {
        void onChangeData(Action action, int position, WebPageInfoRealm webPageInfo);

        void onChangeData(List<WebPageInfoRealm> webPageInfos);
    }

    public PagePresenter(IPageView view, Context context, String tagName) {
        super(context);
        this.view = view;
        this.pageInfoList = new ArrayList<>();
        this.tagName = tagName;
    }

    /**
     * Leaves tagName null, so loadData and refreshData cover pages of every tag.
     */
    public PagePresenter(IPageView view, Context context) {
        super(context);
        this.view = view;
        this.pageInfoList = new ArrayList<>();
    }

    public void init() {
        // The flag is cleared before the file is created, so a failed create is not retried on a
        // later launch.
        boolean isFirstTime = prefManager.isFirstTime();
        if (isFirstTime) {
            prefManager.setFirstTime(false);
            try {
                // Keep saved page files out of the media scanner
                File externalFilesDir = context.getExternalFilesDir(null);
                File nomedia = new File(externalFilesDir, ".nomedia");
                nomedia.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks the tag-filtered query when the presenter was built with a tag.
     */
    public List<WebPageInfoRealm> loadData() {
        if (tagName != null) {
            return getDataByTag(tagName);
        } else {
            return getData();
        }
    }

    /**
     * Appends to pageInfoList without clearing it, sorted by dateWebpage descending, and returns
     * that same shared list rather than a new one.
     */
    public List<WebPageInfoRealm> getData() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((realmDb) -> {
            RealmResults<WebPageInfoRealm> listRealm = realmDb.where(WebPageInfoRealm.class).findAllSorted("dateWebpage", Sort.DESCENDING);
            if (listRealm != null && listRealm.size() > 0) {
                for (WebPageInfoRealm webpage : listRealm) {
                    // The list holds clone() results, not the query results, which belong to the
                    // Realm closed below.
                    pageInfoList.add(webpage.clone());
                    LogUtils.d(getClass(), "Page status: " + webpage.getStatus());
                }
            }
        });
        realm.close();
        return pageInfoList;
    }

    /**
     * Same as getData but keeps only pages whose tag equals tagName exactly.
     */
    public List<WebPageInfoRealm> getDataByTag(String tagName) {
        Realm realm = Realm.getDefaultInstance();
        LogUtils.d(getClass(), "GET all realm for tag: " + tagName);
        realm.executeTransaction((realmDb) -> {
            RealmResults<WebPageInfoRealm> listRealm = realmDb.where(WebPageInfoRealm.class).equalTo("tag", tagName).findAllSorted("dateWebpage", Sort.DESCENDING);
            if (listRealm != null && listRealm.size() > 0) {
                for (WebPageInfoRealm webpage : listRealm) {
                    pageInfoList.add(webpage.clone());
                }
            }
        });
        realm.close();
        return pageInfoList;
    }

    /**
     * Reloads from scratch, clearing stale states, then hands the whole list to the view. A
     * presenter built with a tag reloads only that tag's pages, as loadData does.
     */
    public void refreshData() {
        pageInfoList.clear();
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((realmDb) -> {
            RealmQuery<WebPageInfoRealm> query = realmDb.where(WebPageInfoRealm.class);
            if (tagName != null) {
                query = query.equalTo("tag", tagName);
            }
            RealmResults<WebPageInfoRealm> listRealm = query.findAllSorted("dateWebpage", Sort.DESCENDING);
            if (listRealm != null && listRealm.size() > 0) {
                for (WebPageInfoRealm webpage : listRealm) {
                    LogUtils.d(getClass(), "Page status 222: " + webpage.getStatus());
                    // Pages left mid-download or mid-delete are marked as interrupted
                    if (webpage.getStatus().equals("DOWNLOADING") || webpage.getStatus().equals("DELETING")) {
                        webpage.setStatus("INTERRUPTED");
                        realmDb.insertOrUpdate(webpage);
                    }
                    pageInfoList.add(webpage.clone());
                }
            }
        });
        realm.close();
        if (view != null) {
            view.onChangeData(pageInfoList);
        }
    }

    /**
     * Writes every in-memory entry back in one transaction. An empty list writes nothing and
     * removes nothing from Realm.
     */
    public void saveChanges() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((realmDb) -> {
            if (pageInfoList != null && pageInfoList.size() > 0) {
                for (WebPageInfoRealm webpage : pageInfoList) {
                    realmDb.insertOrUpdate(webpage);
                }
            }
        });
        realm.close();
    }

    /**
     * Only DELETING and DELETED are handled; any other status leaves the list and the view
     * unchanged. DELETING updates progress at the given position, and DELETED removes that
     * position.
     */
    public void editItem(int position, int size_webpage, int count_resource_now, String status) {
        if (status.equals("DELETING")) {
            WebPageInfoRealm page_now = pageInfoList.get(position);
            page_now.setCount(String.valueOf(count_resource_now));
            page_now.setMaxSize(String.valueOf(size_webpage));
            page_now.setStatus(status);
            if (view != null) {
                view.onChangeData(Action.UPDATE, position, page_now);
            }
        } else if (status.equals("DELETED")) {
            // Entries after this position shift down by one, so the view must apply the DELETE
            // before any later position is used.
            pageInfoList.remove(position);
            if (view != null) {
                view.onChangeData(Action.DELETE, position, null);
            }
        }
    }

    /**
     * Updates progress on the first entry whose folder matches. If no entry matches, nothing
     * changes and the view gets no callback.
     */
    public void editItem(String folder, int count_resource_now, int queue_size, String status, int size_webpage) {
        for (int i = 0; i < pageInfoList.size(); i++) {
            WebPageInfoRealm page_now = pageInfoList.get(i);
            if (page_now.getFolder().equals(folder)) {
                page_now.setCount(String.valueOf(count_resource_now));
                // The size field takes queue_size, while maxSize takes the page size.
                page_now.setSize(String.valueOf(queue_size));
                page_now.setMaxSize(String.valueOf(size_webpage));
                page_now.setStatus(status);
                if (view != null) {
                    view.onChangeData(Action.UPDATE, i, page_now);
                }
                break;
            }
        }
    }

    /**
     * Index 0 keeps the list newest-first, matching the date-descending load order.
     */
    public void addItem(WebPageInfoRealm webPageInfoRealm) {
        pageInfoList.add(0, webPageInfoRealm);
        if (view != null) {
            view.onChangeData(Action.ADD, 0, webPageInfoRealm);
        }
    }

    /**
     * Copies the user-editable settings onto the first entry with the same folder. Download
     * progress and status are left as they are.
     */
    public void updateItem(WebPageInfoRealm webPageInfoRealm) {
        String folder = webPageInfoRealm.getFolder();
        for (int i = 0; i < pageInfoList.size(); i++) {
            WebPageInfoRealm page_now = pageInfoList.get(i);
            if (page_now.getFolder().equals(folder)) {
                page_now.setTitle(webPageInfoRealm.getTitle());
                page_now.setMaxLinks(webPageInfoRealm.getMaxLinks());
                page_now.setDepth(webPageInfoRealm.getDepth());
                page_now.setImageDownload(webPageInfoRealm.getImageDownload());
                page_now.setPdfDownload(webPageInfoRealm.getPdfDownload());
                page_now.setScriptDownload(webPageInfoRealm.getScriptDownload());
                page_now.setDefaultTitle(webPageInfoRealm.getDefaultTitle());
                page_now.setTag(webPageInfoRealm.getTag());
                if (view != null) {
                    view.onChangeData(Action.UPDATE, i, page_now);
                }
                break;
            }
        }
    }

    /**
     * Fetches the page on an IO thread and applies the result on the main thread. A failed fetch
     * leaves doc null, so titleOf yields "New Page" rather than an error. The result goes to
     * whichever entry has the same folder when it arrives.
     */
    public void updateFirstTitle(WebPageInfoRealm webPageInfoModel) {
        Observable.create(subscriber -> {
            Document doc = null;
            try {
                try {
                    doc = Jsoup.connect(webPageInfoModel.getLink()).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onNext(titleOf(doc));
                subscriber.onCompleted();
            } catch (Exception e) {
                subscriber.onError(e);
                e.printStackTrace();
                LogUtils.d(getClass(), "EXCEPTION IS  " + e.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((object) -> {
            LogUtils.d(getClass(), "Final title : " + object);
            String folder = webPageInfoModel.getFolder();
            for (int i = 0; i < pageInfoList.size(); i++) {
                WebPageInfoRealm page_now = pageInfoList.get(i);
                if (page_now.getFolder().equals(folder)) {
                    page_now.setTitle((String) object);
                    if (view != null) {
                        view.onChangeData(Action.UPDATE, i, page_now);
                    }
                    break;
                }
            }
        }, (throwable) -> {
            LogUtils.d(getClass(), "Exception when get title!");
        });
    }

    /**
     * The title a page gets from its own document; DownloadService gives it to a row it stores.
     */
    public static String titleOf(Document doc) {
        String title = doc != null ? doc.title() : "New Page";
        if (title != null && title.length() > 0) {
            if (title.length() > 256) {
                title = title.substring(0, 255);
            }
        } else {
            title = "No Title";
        }
        return title;
    }

    public boolean isEmpty() {
        return pageInfoList.size() == 0;
    }

    public enum Action {
        ADD,
        UPDATE,
        DELETE
    }
}
