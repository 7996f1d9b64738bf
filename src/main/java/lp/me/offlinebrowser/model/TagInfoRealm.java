/*
 * Realm-persisted record of a tag, keyed by its name, that holds a date and a count stored as
 * text. clone copies all three fields into a new instance.
 */
package lp.me.offlinebrowser.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Date;

@RealmClass
public class TagInfoRealm extends RealmObject implements Serializable{

    @PrimaryKey
    private String name;
    private Date dateTag;
    private String count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getDateTag() {
        return dateTag;
    }

    public void setDateTag(Date dateTag) {
        this.dateTag = dateTag;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Builds the copy with the constructor, so it is an unmanaged object that belongs to no Realm
     * until it is stored.
     */
    public TagInfoRealm clone(){
        TagInfoRealm clone = new TagInfoRealm();
        clone.setName(this.name);
        clone.setDateTag(this.dateTag);
        clone.setCount(this.count);
        return clone;
    }
}
