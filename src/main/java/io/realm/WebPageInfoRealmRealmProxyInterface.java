/*
 * Declares Realm's generated get and set pairs for each stored field of a saved web page: its
 * title, link, folder, size, date, crawl limits, download switches, default-title flag, tag,
 * status and count. Every field but the date is a String. Callers must parse numbers and flags
 * back themselves, as NewPageActivity does with Integer.parseInt for maxLinks and depth and with
 * Boolean.valueOf for the download and title flags.
 */
package io.realm;

import java.util.Date;

public interface WebPageInfoRealmRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$link();
    public void realmSet$link(String value);
    public String realmGet$folder();
    public void realmSet$folder(String value);
    public String realmGet$size();
    public void realmSet$size(String value);
    public Date realmGet$dateWebpage();
    public void realmSet$dateWebpage(Date value);
    public String realmGet$maxSize();
    public void realmSet$maxSize(String value);
    public String realmGet$maxLinks();
    public void realmSet$maxLinks(String value);
    public String realmGet$depth();
    public void realmSet$depth(String value);
    public String realmGet$defaultTitle();
    public void realmSet$defaultTitle(String value);
    public String realmGet$pdfDownload();
    public void realmSet$pdfDownload(String value);
    public String realmGet$imageDownload();
    public void realmSet$imageDownload(String value);
    public String realmGet$scriptDownload();
    public void realmSet$scriptDownload(String value);
    public String realmGet$tag();
    public void realmSet$tag(String value);
    public String realmGet$status();
    public void realmSet$status(String value);
    public String realmGet$count();
    public void realmSet$count(String value);
}
