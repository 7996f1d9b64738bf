/*
 * Deletes a saved page in the background. deleteFile counts the files under the page's folder,
 * reports "DELETING", removes the folder tree, deletes the matching WebPageInfoRealm record, then
 * reports "DELETED". Work runs on the computation scheduler. Each status reaches the view on the
 * main thread with the shared counters, and an exception goes to onDeleteError instead.
 */
package lp.me.offlinebrowser.presenter;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.LogUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DeletePagePresenter extends BasePresenter {


    public interface OnPageUpdateView{
        void onProgressDelete(String deleteType,int position, int total_files, int deleted_files);
        void onDeleteError();
    }

    OnPageUpdateView view;
    /**
     * These counters are shared by every deleteFile call on this instance; each deletion starts
     * them again from zero.
     */
    int total_files = 0;
    int deleted_files = 0;
    private Context mContext;

    public DeletePagePresenter(Context context, OnPageUpdateView view) {
        super(context);
        this.view = view;
        this.mContext = context;

    }

    public void deleteFile(WebPageInfoRealm deleteDetails, String folder, int position) {
        Observable.create((Observable.OnSubscribe<String>) subscriber -> {

            try {
                // The path is the external files directory plus OfflineBrowser plus the folder
                // with all spaces removed; for example "My Page" becomes
                // .../OfflineBrowser/MyPage.
                String folder_name = mContext.getExternalFilesDir(null) + "/OfflineBrowser/" + folder.replaceAll(" ", "");
                deleteDetails.setStatus("DELETING");
                total_files = 0;
                deleted_files = 0;
                // Counting comes first so total_files is known when "DELETING" is sent.
                countRecursive(new File(folder_name));
                subscriber.onNext("DELETING");
                deleteRecursive(new File(folder_name));

                Realm realm = Realm.getDefaultInstance();
                realm.executeTransaction(transactionRealm -> {
                    RealmResults<WebPageInfoRealm> listRealm = transactionRealm.where(WebPageInfoRealm.class)
                            .equalTo("folder", deleteDetails.getFolder())
                            .findAll();
                    listRealm.deleteAllFromRealm();
                });
                realm.close();

                subscriber.onNext("DELETED");
                subscriber.onCompleted();


            } catch (Exception e) {
                subscriber.onError(e);
                e.printStackTrace();
                LogUtils.d(getClass(), "EXCEPTION IS  " + e.getMessage());
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {
                            // The counters are read when the status is delivered on the main
                            // thread, not when it was emitted.
                            view.onProgressDelete(status, position, total_files, deleted_files);
                        }, throwable -> {
                            view.onDeleteError();
                        }
                );
    }

    /**
     * Adds the entry count of each directory, files and subdirectories alike; a folder with two
     * files and a subfolder holding three files gives 3 + 3 = 6.
     */
    private void countRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            if(fileOrDirectory.listFiles().length != 0)
                total_files += fileOrDirectory.listFiles().length;
            for (File child : fileOrDirectory.listFiles())
                countRecursive(child);
        }
    }

    /**
     * Increments deleted_files once per child, as countRecursive counts, so a full deletion ends
     * with deleted_files equal to total_files. The top folder is deleted but not counted.
     */
    private void deleteRecursive(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
                deleted_files++;
            }
        }
        fileOrDirectory.delete();
    }

}
