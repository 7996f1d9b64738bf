/*
 * Sets up Realm once at process start with a default configuration. It then makes sure a tag named
 * "No Tag" exists, which forms such as NewPageActivity fall back to when no other tag is chosen.
 */
package lp.me.offlinebrowser;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;

import java.util.Calendar;

import lp.me.offlinebrowser.model.TagInfoRealm;

public class MainApplication extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        Realm.init(this);

        RealmConfiguration config = new RealmConfiguration.Builder().build();

        Realm.setDefaultConfiguration(config);

        Realm realm = Realm.getDefaultInstance();
        // The lookup and the insert run in one transaction, so the check and the write see the
        // same data; when the tag already exists nothing is written.
        realm.executeTransaction(transactionRealm -> {
            RealmResults<TagInfoRealm> listRealm = transactionRealm.where(TagInfoRealm.class).equalTo("name", "No Tag").findAll();
            if (listRealm == null || listRealm.size() <= 0) {
                TagInfoRealm noTag = new TagInfoRealm();
                noTag.setName("No Tag");
                noTag.setDateTag(Calendar.getInstance().getTime());
                // The count is stored as the text "0", matching the String type of the count
                // field.
                noTag.setCount("0");
                transactionRealm.insertOrUpdate(noTag);
            }
        });
        // Closing releases only this instance; later Realm.getDefaultInstance calls open their
        // own.
        realm.close();
    }
}
