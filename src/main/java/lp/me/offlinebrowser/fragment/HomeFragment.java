/*
 * Lists saved offline web pages and turns user actions on them into downloads, edits, deletions
 * and page views. onCreate picks an unfiltered or a tag-filtered PagePresenter. onCreateView binds
 * the views and loads cloned pages into a PageAdapter, and the presenter then pushes list changes
 * back through the IPageView callbacks. Download state arrives two ways: a receiver, registered
 * only between onResume and onPause, forwards progress to editItem, and SaveOrUpdatePageEvent over
 * EventBus creates or edits pages and starts or queues DownloadService. Deletion runs through
 * DeletePagePresenter, whose progress callback writes back into the page presenter. Many actions
 * run inside an interstitial-ad callback.
 */
package lp.me.offlinebrowser.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lp.me.offlinebrowser.Admob;
import lp.me.offlinebrowser.R;
import lp.me.offlinebrowser.activity.BRActivity;
import lp.me.offlinebrowser.activity.NewPageActivity;
import lp.me.offlinebrowser.activity.OfflineActivity;
import lp.me.offlinebrowser.activity.TagActivity;
import lp.me.offlinebrowser.adapter.PageAdapter;
import lp.me.offlinebrowser.event.SaveOrUpdatePageEvent;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.presenter.DeletePagePresenter;
import lp.me.offlinebrowser.presenter.PagePresenter;
import lp.me.offlinebrowser.service.DownloadService;
import lp.me.offlinebrowser.util.AppConstants;
import lp.me.offlinebrowser.util.AppUtils;
import lp.me.offlinebrowser.util.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements PageAdapter.OnPageItemClickedListener, DeletePagePresenter.OnPageUpdateView, PagePresenter.IPageView {


    /**
     * These views are only assigned in bindUI, so they stay null until onCreateView has run.
     */
    RecyclerView mRecyclerView;
    FloatingActionButton mFab;
    LinearLayout mViewWhenEmpty;
    /**
     * Created in initAdmob during onCreateView, so lifecycle methods that may run without a view
     * check it for null first.
     */
    Admob admob;


    /**
     * The adapter is built in loadData, while both presenters are built once in onCreate and live
     * until onDestroy.
     */
    private PageAdapter pageAdapter;
    private DeletePagePresenter deletePresenter;
    private PagePresenter pagePresenter;


    /**
     * Receives DownloadService progress broadcasts; intents without extras are ignored.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String folderPath = bundle.getString("BROADCAST_FOLDER");
                final String status = bundle.getString("STATUS");
                final int count = bundle.getInt("COUNT");
                final int queue_size = bundle.getInt("QUEUE_SIZE");
                final int max_size = bundle.getInt("MAX_SIZE");
                // A finished download first shows an interstitial and applies the update in the ad
                // callback; every other status updates the list at once. admob is not null-checked
                // here, because the receiver is only registered in onResume, which runs after
                // onCreateView has called initAdmob.
                if (status.equals("DOWNLOADED")) {
                    admob.showInterstitialAd(() -> {
                        pagePresenter.editItem(folderPath, count, queue_size, status, max_size);
                    });
                } else {
                    pagePresenter.editItem(folderPath, count, queue_size, status, max_size);
                }
                LogUtils.d(getClass(), "Broadcast status: " + status);
            }
        }
    };

    /**
     * Defaults that hold unless the arguments select the tag view; tag stays null in home view.
     */
    ViewType type = ViewType.HOME;
    String tag = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Registration spans onCreate to onDestroy, so events are delivered over the whole
        // fragment lifetime, not just while it is resumed.
        EventBus.getDefault().register(this);
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.containsKey("BUNDLE_VIEW_TYPE")) {
                int viewType = bundle.getInt("BUNDLE_VIEW_TYPE");
                // Only BUNDLE_VIEW_HOME and BUNDLE_VIEW_TAG are recognised. A missing key, a missing
                // bundle or any other value falls through to the unfiltered home presenters.
                if (viewType == AppConstants.BUNDLE_VIEW_HOME) {
                    type = ViewType.HOME;
                } else if (viewType == AppConstants.BUNDLE_VIEW_TAG) {
                    type = ViewType.TAG;
                    tag = bundle.getString("BUNDLE_TAG_NAME");
                    // The tag view gets a presenter filtered by the tag name, and the return skips
                    // the default presenters below.
                    pagePresenter = new PagePresenter(this, getContext(), tag);
                    deletePresenter = new DeletePagePresenter(getContext(), this);
                    return;
                }
            }
        }

        // Reached for the home view and for every missing or unrecognised view type.
        pagePresenter = new PagePresenter(this, getContext());
        deletePresenter = new DeletePagePresenter(getContext(), this);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_blank, container, false);

        // bindUI must come first, because loadData uses mRecyclerView and mViewWhenEmpty.
        bindUI(view);
        loadData();
        initAdmob();

        return view;
    }

    void bindUI(View view) {
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mViewWhenEmpty = view.findViewById(R.id.viewWhenEmpty);
        mFab = view.findViewById(R.id.fab);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The FAB opens NewPageActivity after an interstitial and forwards the current tag only
        // when one is set.
        mFab.setOnClickListener(v -> {
            admob.showInterstitialAd(() -> {
                Intent intent = new Intent(getContext(), NewPageActivity.class);
                if (!TextUtils.isEmpty(tag)) {
                    LogUtils.d(getClass(), "Current tag: " + tag);
                    intent.putExtra("BUNDLE_TAG_NAME", tag);
                }
                startActivity(intent);
            });
        });

        // The right margin is always 20dp. The bottom margin is 50dp while the hosting activity's
        // static isAdShowedSuccess flag is false and 0 once it is true. The home view reads
        // BRActivity's flag and the tag view reads TagActivity's.
        if (type.equals(ViewType.HOME)) {
            if (!BRActivity.isAdShowedSuccess) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
                layoutParams.setMargins(0, 0,
                        AppUtils.dpToPx(20, getContext()), AppUtils.dpToPx(50, getContext()));
                mFab.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
                layoutParams.setMargins(0, 0,
                        AppUtils.dpToPx(20, getContext()), 0);
                mFab.setLayoutParams(layoutParams);
            }
        } else {
            if (!TagActivity.isAdShowedSuccess) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
                layoutParams.setMargins(0, 0,
                        AppUtils.dpToPx(20, getContext()), AppUtils.dpToPx(50, getContext()));
                mFab.setLayoutParams(layoutParams);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mFab.getLayoutParams();
                layoutParams.setMargins(0, 0,
                        AppUtils.dpToPx(20, getContext()), 0);
                mFab.setLayoutParams(layoutParams);
            }
        }
    }

    //region Event Bus
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SaveOrUpdatePageEvent event) {
        // An invalid URL only shows a toast. A valid one is turned into a page and either added as
        // a new entry or used to update an existing one, depending on isEdit.
        String url = event.getUrl();
        if (AppUtils.checkValidURL(url)) {
            LogUtils.d(getClass(), "Data callback: " + event.getUrl());
            WebPageInfoRealm webpage = AppUtils.createPageByEvent(event);
            if (!event.isEdit()) {
                // create
                pagePresenter.addItem(webpage);
                // The service intent is built here, but it is only used when a network is
                // available.
                Intent intent = AppUtils.createIntentByEvent(getContext(), event);
                mViewWhenEmpty.setVisibility(View.GONE);
                if (AppUtils.isConnectingToInternet(getContext())) {
                    if (event.isTitleDefault()) {
                        pagePresenter.updateFirstTitle(webpage);
                    }
                    // Only one DownloadService run is started at a time; while one is running, the
                    // intent is appended to BRActivity's static download queue.
                    if (!AppUtils.isMyServiceRunning(getContext(), DownloadService.class)) {
                        getActivity().startService(intent);
                    } else {
                        BRActivity.download_queue.add(intent);
                    }
                } else {
                    // With no network the new page is marked INTERRUPTED, with count 0, queue size
                    // 1 and max size 1.
                    pagePresenter.editItem(event.getFolder(), 0, 1, "INTERRUPTED", 1);
                    Toast.makeText(getContext().getApplicationContext(), "No Network Detected! Please retry.", Toast.LENGTH_LONG).show();
                }

            } else {
                // edit
                pagePresenter.updateItem(webpage);
                LogUtils.d(getClass(), "Data: " + webpage);

                if (AppUtils.isConnectingToInternet(getContext())) {
                    if (event.isTitleDefault()) {
                        pagePresenter.updateFirstTitle(webpage);
                    }
                }
            }
        } else
            Toast.makeText(getContext().getApplicationContext(), "URL is Invalid! Please retry.", Toast.LENGTH_LONG).show();
    }
    //endregion


    @Override
    public void onResume() {
        super.onResume();
        // Static flag kept true between onResume and onPause.
        AppUtils.isActivityActive = true;
        LogUtils.d(getClass(), "onResume.....");
        // Broadcasts sent while paused are missed, because the receiver is unregistered in
        // onPause, so the list is refreshed here unless a download is still running.
        refreshData();
        getContext().registerReceiver(broadcastReceiver, new IntentFilter("lp.me.offlinebrowser.service.downloadservice"));
        if (admob != null) {
            admob.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        AppUtils.isActivityActive = false;
        if (admob != null) {
            admob.pause();
        }
        LogUtils.d(getClass(), "onPause.....");
        // Changes are saved on every pause and once more in onDestroy.
        pagePresenter.saveChanges();
        LogUtils.d(getClass(), "Save data......");
        getContext().unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pagePresenter.saveChanges();
        // The presenters are torn down only after the final saveChanges call.
        pagePresenter.onDestroy();
        deletePresenter.onDestroy();
        EventBus.getDefault().unregister(this);

        if (admob != null) {
            admob.destroy();
        }

    }


    //region Page Adapter click callback
    @Override
    public void onItemClicked(int position, WebPageInfoRealm detail) {

        // Pages whose status is DELETED or DELETING cannot be opened.
        if (detail.getStatus().equals("DELETED") || detail.getStatus().equals("DELETING")) {
            Toast.makeText(getContext().getApplicationContext(), "Website is Interrupted, Download Again!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Spaces are stripped from the folder name before building the path, so folder "My Page"
        // maps to <external files dir>/OfflineBrowser/MyPage/index.html. The page is only opened
        // if that index.html exists.
        String path = detail.getFolder().replaceAll(" ", "");
        String filePath = getActivity().getExternalFilesDir(null)
                + "/OfflineBrowser/" + path + "/index.html";
        if (!new File(filePath).exists()) {
            Toast.makeText(getContext().getApplicationContext(), "Website is Interrupted, Download Again!", Toast.LENGTH_SHORT).show();
            return;
        }

        String urlVisit = "file://" + filePath;
        // The stored preference decides between the in-app OfflineActivity and a system chooser
        // for any HTML viewer.
        boolean isDefault = pagePresenter.getPrefManager().isDefaultBrowser();
        LogUtils.d(getClass(), detail.toString());
        if (isDefault) {

            final Intent intent = new Intent(getContext().getApplicationContext(), OfflineActivity.class);
            intent.setData(Uri.parse(urlVisit));
            intent.putExtra("url", detail.getLink());
            intent.putExtra("title", detail.getTitle());
            // The interstitial is shown first only when ads are enabled and admob exists;
            // otherwise the activity starts immediately.
            if (AppUtils.isShowAd()) {
                if (admob != null)
                    admob.showInterstitialAd(() -> {
                        startActivity(intent);
                    });
                else startActivity(intent);
            } else {
                startActivity(intent);
            }
        } else {
            // Failures from the chooser are printed and otherwise ignored.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(urlVisit), "text/html");

                Intent chooser = Intent.createChooser(i, "Open With");
                startActivity(chooser);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onItemDownload(int position, WebPageInfoRealm detail) {
        // Asks for confirmation before downloading again; when ads are enabled the dialog appears
        // only in the ad callback.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("Are you sure to download again?");
        alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> {
            downloadAgain(detail);
        });
        alertDialogBuilder.setNegativeButton("No", null);
        if (AppUtils.isShowAd()) {
            if (admob != null)
                admob.showInterstitialAd(() -> {
                    alertDialogBuilder.create().show();
                });
            else alertDialogBuilder.create().show();
        } else
            alertDialogBuilder.create().show();

    }

    @Override
    public void onItemDelete(int position, WebPageInfoRealm detail) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("Are you sure to delete this page?");
        alertDialogBuilder.setPositiveButton("Yes", (dialog, which) -> {
            // Deletion progress comes back through onProgressDelete with the same position.
            deletePresenter.deleteFile(detail, detail.getFolder(), position);
        });
        alertDialogBuilder.setNegativeButton("No", null);
        AlertDialog alertDialog = alertDialogBuilder.create();
        if (AppUtils.isShowAd()) {
            if (admob != null)
                admob.showInterstitialAd(() -> {
                    alertDialog.show();
                });
            else alertDialog.show();
        } else
            alertDialog.show();

    }

    @Override
    public void onItemSetting(int position, WebPageInfoRealm detail) {
        // The folder extra identifies the page that NewPageActivity should edit.
        Intent intent = new Intent(getContext(), NewPageActivity.class);
        intent.putExtra("folder", detail.getFolder());
        if (!TextUtils.isEmpty(tag)) {
            intent.putExtra("BUNDLE_TAG_NAME", tag);
        }
        if (AppUtils.isShowAd()) {
            if (admob != null)
                admob.showInterstitialAd(() -> {
                    startActivity(intent);
                });
            else startActivity(intent);
        } else {
            startActivity(intent);
        }
    }

    //endregion

    void loadData() {
        // init must run before loadData. Each page is cloned, so the adapter holds its own copies
        // rather than the presenter's objects.
        pagePresenter.init();
        List<WebPageInfoRealm> pageInfoList = new ArrayList<>();
        for (WebPageInfoRealm info : pagePresenter.loadData()) {
            LogUtils.d(getClass(), "Page: " + info);
            pageInfoList.add(info.clone());
        }
        // An empty list shows the empty view; a non-empty one leaves its visibility unchanged
        // here.
        if (pageInfoList.size() == 0) {
            mViewWhenEmpty.setVisibility(View.VISIBLE);
        }
        pageAdapter = new PageAdapter(getContext(), pageInfoList);
        pageAdapter.setOnClickPageItemListener(this);
        mRecyclerView.setAdapter(pageAdapter);
        refreshData();
    }

    void refreshData() {
        // Refresh is skipped while DownloadService is running.
        if (!AppUtils.isMyServiceRunning(getContext(), DownloadService.class)) {
            pagePresenter.refreshData();
        }
    }

    /**
     * Rebuilds the service intent from the stored page; title and folder are trimmed, and the
     * extra keys, including folerpath, are used exactly as written.
     */
    void downloadAgain(WebPageInfoRealm detail) {
        Intent intent = new Intent(getContext(), DownloadService.class);
        intent.putExtra("urlpath", detail.getLink());
        intent.putExtra("title", detail.getTitle().trim());
        intent.putExtra("folerpath", detail.getFolder().trim());
        intent.putExtra("imageDownload", detail.getImageDownload());
        intent.putExtra("pdfDownload", detail.getPdfDownload());
        intent.putExtra("maxDepth", detail.getDepth());
        intent.putExtra("maxLinks", detail.getMaxLinks());
        intent.putExtra("download", "true");

        if (AppUtils.isConnectingToInternet(getContext())) {

            // Boolean.valueOf gives true only for the string "true", ignoring case; any other
            // value, including null, skips the title update.
            if (Boolean.valueOf(detail.getDefaultTitle())) {
                // update first title
                pagePresenter.updateFirstTitle(detail);
            }

            if (!AppUtils.isMyServiceRunning(getContext(), DownloadService.class)) {
                getActivity().startService(intent);

            } else {
                BRActivity.download_queue.add(intent);
            }
        } else {
            // Offline retries are marked INTERRUPTED with the same count 0, queue size 1 and max
            // size 1 as a new offline page.
            pagePresenter.editItem(detail.getFolder(), 0, 1, "INTERRUPTED", 1);
            Toast.makeText(getContext().getApplicationContext(), "No Network Detected! Please retry.", Toast.LENGTH_LONG).show();
        }

    }

    //region Page Presenter Views
    @Override
    public void onChangeData(List<WebPageInfoRealm> pageInfoList) {
        // The adapter's data is always replaced; an empty presenter also shows the empty view.
        pageAdapter.updateData(pageInfoList);
        if (pagePresenter.isEmpty()) {
            mViewWhenEmpty.setVisibility(View.VISIBLE);
        } else {
            mViewWhenEmpty.setVisibility(View.GONE);
        }
        if (pageAdapter != null) {
            pageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onChangeData(PagePresenter.Action action, int position, WebPageInfoRealm page) {
        // Applies single-item changes: added pages are inserted at the top (position 0), while
        // updates and removals use the position the presenter supplies.
        if (pageAdapter != null) {
            if (action.equals(PagePresenter.Action.ADD)) {
                pageAdapter.addNewPage(page);
                pageAdapter.notifyItemInserted(0);
            } else if (action.equals(PagePresenter.Action.UPDATE)) {
                pageAdapter.updatePage(position, page);
                pageAdapter.notifyItemChanged(position);
            } else if (action.equals(PagePresenter.Action.DELETE)) {
                pageAdapter.removePage(position, page);
                pageAdapter.notifyItemRemoved(position);
            }
        }
    }
    //endregion


    //region Delete Presenter Views


    @Override
    public void onProgressDelete(String progress, int position, int totalFile, int deletedFile) {
        // Forwards delete progress into the presenter by list position. A DELETED status also
        // shows a toast and reveals the empty view once no pages remain.
        pagePresenter.editItem(position, totalFile, deletedFile, progress);
        if (progress.equals("DELETED")) {
            Toast.makeText(getContext().getApplicationContext(), "Delete successfully..!", Toast.LENGTH_SHORT).show();
            if (pagePresenter.isEmpty()) {
                mViewWhenEmpty.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onDeleteError() {
        Toast.makeText(getContext().getApplicationContext(), "There is a problem when delete file!", Toast.LENGTH_SHORT).show();
    }

    void initAdmob() {
        // A new Admob is created on every view creation, and an interstitial is requested right
        // away with no follow-up action.
        admob = new Admob(getContext());
        admob.showInterstitialAd(null);

    }


    /**
     * Chooses the presenter filtering in onCreate and which activity's ad flag sets the FAB
     * margin.
     */
    enum ViewType {
        HOME,
        TAG
    }


    //endregion
}
