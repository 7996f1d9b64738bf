/*
 * Realm-persisted record of one saved web page, keyed by the folder it is stored in. It holds the
 * source link, the titles, the download limits and options, a date, size, count, status and tag.
 * Every value except the date is a String, so callers parse numbers and flags themselves. clone
 * copies the fields into a new unmanaged instance. DeletePagePresenter finds this record by its
 * folder and removes it once the page's files are gone from disk.
 */
package lp.me.offlinebrowser.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.util.Date;

@RealmClass
public class WebPageInfoRealm extends RealmObject implements Serializable{

    /**
     * As the primary key, no two records can share a folder. The delete query matches on this
     * field, so the value must name the page's directory under the app's OfflineBrowser storage,
     * where spaces are stripped when the path is built.
     */
    @PrimaryKey
    private String folder;
    private String link;
    private String title;
    private String maxLinks;
    private String depth;
    private String pdfDownload;
    private String imageDownload;
    private String scriptDownload;
    private Date dateWebpage;
    private String size;
    private String count;
    private String maxSize;
    /**
     * Free-form text. DeletePagePresenter sets it to "DELETING" before removing the page's files.
     */
    private String status;
    private String tag;
    private String defaultTitle;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMaxLinks() {
        return maxLinks;
    }

    public void setMaxLinks(String maxLinks) {
        this.maxLinks = maxLinks;
    }

    public String getDepth() {
        return depth;
    }

    public void setDepth(String depth) {
        this.depth = depth;
    }

    public String getPdfDownload() {
        return pdfDownload;
    }


    public void setPdfDownload(String pdfDownload) {
        this.pdfDownload = pdfDownload;
    }


    public String getImageDownload() {
        return imageDownload;
    }

    public void setImageDownload(String imageDownload) {
        this.imageDownload = imageDownload;
    }

    public String getScriptDownload() {
        return scriptDownload;
    }

    public void setScriptDownload(String scriptDownload) {
        this.scriptDownload = scriptDownload;
    }

    public Date getDateWebpage() {
        return dateWebpage;
    }

    public void setDateWebpage(Date dateWebpage) {
        this.dateWebpage = dateWebpage;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(String maxSize) {
        this.maxSize = maxSize;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTag() { return tag; }

    public void setTag(String tag) { this.tag = tag; }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    /**
     * Copies each of the fifteen fields through its setter. A field added to the class must also
     * be added here, or the copy leaves it null.
     */
    public WebPageInfoRealm clone(){
        WebPageInfoRealm clone = new WebPageInfoRealm();
        clone.setFolder(this.folder);
        clone.setLink(this.link);
        clone.setTitle(this.title);
        clone.setMaxLinks(this.maxLinks);
        clone.setDepth(this.depth);
        clone.setPdfDownload(this.pdfDownload);
        clone.setImageDownload(this.imageDownload);
        clone.setScriptDownload(this.scriptDownload);
        clone.setDateWebpage(this.dateWebpage);
        clone.setSize(this.size);
        clone.setCount(this.count);
        clone.setMaxSize(this.maxSize);
        clone.setStatus(this.status);
        clone.setTag(this.tag);
        clone.setDefaultTitle(this.defaultTitle);
        return clone;
    }
}
