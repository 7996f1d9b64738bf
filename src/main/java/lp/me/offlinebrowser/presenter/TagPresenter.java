/*
 * Keeps an in-memory list of tags ordered by dateTag, newest first, and reports changes to an
 * ITagView. addTag changes only memory until saveChanges writes the list. renameTag and deleteTag
 * write to Realm at once and also retag the pages involved. refreshData reloads the tags and then
 * recounts pages per tag through updateCountForTag, which hands the list to the view.
 */
package lp.me.offlinebrowser.presenter;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lp.me.offlinebrowser.model.TagInfoRealm;
import lp.me.offlinebrowser.model.WebPageInfoRealm;
import lp.me.offlinebrowser.util.LogUtils;

public class TagPresenter extends BasePresenter {
    public interface ITagView {
        void onChangeData(TagPresenter.Action action, int position, TagInfoRealm tagInfoRealm);
        void onChangeData(List<TagInfoRealm> tags);
    }
    /**
     * Positions given by callers and passed to the view index into this list.
     */
    List<TagInfoRealm> tagInfos = new ArrayList<>();
    private ITagView view;

    public TagPresenter(ITagView view, Context context) {
        super(context);
        this.view = view;
    }

    /**
     * Appends clones to tagInfos without clearing it, and returns that same list. Reading needs no
     * transaction.
     */
    public List<TagInfoRealm> getData() {
        Realm realm = Realm.getDefaultInstance();


        RealmResults<TagInfoRealm> listRealm = realm.where(TagInfoRealm.class)
                .findAllSorted("dateTag", Sort.DESCENDING);
        for (TagInfoRealm tagInfo : listRealm) {
            tagInfos.add(tagInfo.clone());
        }
        realm.close();
        return tagInfos;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show here.
     */
    public List<TagInfoRealm> getCurrentData() {
        return tagInfos;
    }

    /**
     * The new tag starts with count "0" and the current time. It is stored only when saveChanges
     * runs.
     */
    public void addTag(String tagName) {
        TagInfoRealm tagInfoRealm = new TagInfoRealm();
        tagInfoRealm.setName(tagName);
        tagInfoRealm.setCount("0");
        tagInfoRealm.setDateTag(Calendar.getInstance().getTime());
        tagInfos.add(0, tagInfoRealm);
        if (view != null) {
            view.onChangeData(Action.ADD, 0, tagInfoRealm);
        }
    }

    /**
     * The name is the primary key, so the stored tag is replaced by one with the new name, and
     * its pages move to the new name.
     */
    public void renameTag(String tagName, int position) {
        TagInfoRealm tagInfoRealm = tagInfos.get(position);
        if (tagInfoRealm != null) {
            // The old name is captured before setName, because the delete query below must find
            // the stored record by its old key.
            String oldName = tagInfoRealm.getName();
            tagInfoRealm.setName(tagName);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction((realmDb) -> {
                // The old record is deleted before the renamed one is inserted; with the name as
                // key, insertOrUpdate alone would leave the old tag in place.
                realmDb.where(TagInfoRealm.class).equalTo("name", oldName).findAll().deleteAllFromRealm();
                realmDb.insertOrUpdate(tagInfoRealm);
                for (WebPageInfoRealm webPageInfoModel : realmDb.where(WebPageInfoRealm.class).equalTo("tag", oldName).findAll()) {
                    webPageInfoModel.setTag(tagName);
                    realmDb.insertOrUpdate(webPageInfoModel);
                }
            });
            realm.close();
        }
        // A null entry skips both the write and the callback.
        if (view != null && tagInfoRealm != null) {
            view.onChangeData(Action.UPDATE, position, tagInfoRealm);
        }
    }

    public void deleteTag(int position) {
        TagInfoRealm tagInfoRealm = tagInfos.get(position);
        if (tagInfoRealm != null) {
            String tagName = tagInfoRealm.getName();
            // The tag leaves the list before the Realm delete, so the list and the view agree even
            // if no stored record exists.
            tagInfos.remove(tagInfoRealm);
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction((realmDB) -> {
                RealmResults<TagInfoRealm> listRealm = realmDB.where(TagInfoRealm.class)
                        .equalTo("name", tagInfoRealm.getName())
                        .findAll();
                listRealm.deleteAllFromRealm();
            });
            realm.close();
            // Runs as a separate transaction after the tag delete, so the pages are retagged only
            // after the tag record is gone.
            updateDatabase(tagName);
        }
        if (view != null && tagInfoRealm != null) {
            view.onChangeData(Action.DELETE, position, tagInfoRealm);
        }
    }

    // Moves pages of a removed tag back to "No Tag"
    void updateDatabase(String tagRemove) {
        // Resets the default-tag preference on every call, whichever tag was removed.
        prefManager.setDefaultTag("No Tag");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction((realmDb) -> {
            RealmResults<WebPageInfoRealm> listRealm = realmDb.where(WebPageInfoRealm.class)
                    .equalTo("tag", tagRemove)
                    .findAll();
            if (listRealm != null && listRealm.size() > 0) {
                for (WebPageInfoRealm webPageInfoModel : listRealm) {
                    webPageInfoModel.setTag("No Tag");
                    realm.insertOrUpdate(webPageInfoModel);
                }
            }
        });
        realm.close();
    }

    /**
     * The match ignores case, so "News" and "news" count as the same tag.
     */
    public boolean isExistTag(String tagName) {
        boolean isExist = false;
        for (TagInfoRealm tagInfoRealm : tagInfos) {
            if (tagInfoRealm.getName().equalsIgnoreCase(tagName)) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    public boolean isEmpty() {
        return tagInfos.size() == 0;
    }

    /**
     * Stores each tag in one transaction. Tags removed from the list are not deleted here.
     */
    public void saveChanges() {
        Realm realm  = Realm.getDefaultInstance();
        realm.executeTransaction((realmDB) -> {
            if (tagInfos != null && tagInfos.size() > 0) {
                for (TagInfoRealm tagInfo : tagInfos) {
                    realmDB.insertOrUpdate(tagInfo);
                }
            }
        });
        realm.close();
    }

    public void refreshData() {
        tagInfos.clear();
        Realm realm  = Realm.getDefaultInstance();
        RealmResults<TagInfoRealm> listRealm = realm.where(TagInfoRealm.class)
                .findAllSorted("dateTag", Sort.DESCENDING);
        for (TagInfoRealm tagInfo : listRealm) {
            tagInfos.add(tagInfo.clone());
        }
        realm.close();
        // With no tags, updateCountForTag is skipped, so the view gets no callback.
        if (tagInfos.size() > 0) {
            updateCountForTag();
        }
    }

    /**
     * Counts pages per tag by exact name match. arrCount runs parallel to tagInfos by index. For
     * example, with pages tagged Work, Work and No Tag and tags [Work, Home], the counts are 2 and
     * 0. A page counts only for a tag present in the list.
     */
    void updateCountForTag() {
        Realm realm  = Realm.getDefaultInstance();
        List<WebPageInfoRealm> webPageInfoModels = new ArrayList<>();
        RealmResults<WebPageInfoRealm> listRealm = realm.where(WebPageInfoRealm.class).findAll();
        if (listRealm != null && listRealm.size() > 0) {
            for (WebPageInfoRealm webPageInfoModel : listRealm) {
                webPageInfoModels.add(webPageInfoModel.clone());
            }
        }
        realm.close();
        int[] arrCount = new int[tagInfos.size()];
        for (WebPageInfoRealm webPageInfoModel : webPageInfoModels) {
            LogUtils.d(getClass(), "curent page: " + webPageInfoModel.getTitle());
            for (int i = 0; i < tagInfos.size(); i++) {
                TagInfoRealm tagInfoRealm = tagInfos.get(i);
                if (webPageInfoModel.getTag().equals(tagInfoRealm.getName())) {
                    arrCount[i] ++;
                }
            }
        }
        for (int i = 0; i < tagInfos.size(); i++) {
            TagInfoRealm tagInfoRealm = tagInfos.get(i);
            // The count is stored as a string, as addTag's "0" is.
            tagInfoRealm.setCount(arrCount[i] + "");
            LogUtils.d(getClass(), "Data: tag : " + tagInfoRealm.getName() + " size: " + arrCount[i]);
        }
        if (view != null) {
            LogUtils.d(getClass(), "Update layout");
            view.onChangeData(tagInfos);
        }
    }

    public enum Action {
        ADD,
        UPDATE,
        DELETE
    }
}
