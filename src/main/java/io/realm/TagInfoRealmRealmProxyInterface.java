/*
 * Declares Realm's generated get and set pairs for a tag's name, date and count, with the count
 * held as a string.
 */
package io.realm;

import java.util.Date;

public interface TagInfoRealmRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    public Date realmGet$dateTag();
    public void realmSet$dateTag(Date value);
    public String realmGet$count();
    public void realmSet$count(String value);
}
