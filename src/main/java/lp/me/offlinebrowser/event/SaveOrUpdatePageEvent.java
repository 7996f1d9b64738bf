/*
 * Carries a page's save or edit settings as plain mutable state: a URL and title, toggles for
 * downloading images, PDFs and scripts, depth and link limits, a target folder, a tag, and flags
 * for edit mode and a default title. Nothing is validated or derived here. Each setter stores its
 * argument as given and each getter returns it unchanged, so callers fill the object in and
 * readers take the values back out.
 */
package lp.me.offlinebrowser.event;

public class SaveOrUpdatePageEvent {
    private String url;
    private String title;
    private boolean isDownloadImage;
    private boolean isDownloadPdf;
    private boolean isDownloadScript;
    /**
     * Depth and link limits are held as text rather than numbers, so whoever reads them must parse
     * them and deal with null, empty or non-numeric values.
     */
    private String maxDepth;
    private String maxLink;
    /**
     * Like the other boolean flags this starts false, so a fresh instance means no downloads, not
     * edit mode and no default title until a setter says otherwise.
     */
    private boolean isEdit;
    private String folder;
    private boolean isTitleDefault;
    private String tag;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDownloadImage() {
        return isDownloadImage;
    }

    public void setDownloadImage(boolean downloadImage) {
        isDownloadImage = downloadImage;
    }

    public boolean isDownloadPdf() {
        return isDownloadPdf;
    }

    public void setDownloadPdf(boolean downloadPdf) {
        isDownloadPdf = downloadPdf;
    }

    public boolean isDownloadScript() {
        return isDownloadScript;
    }

    public void setDownloadScript(boolean downloadScript) {
        isDownloadScript = downloadScript;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    public String getMaxDepth() {
        return maxDepth;
    }

    public void setMaxDepth(String maxDepth) {
        this.maxDepth = maxDepth;
    }

    public String getMaxLink() {
        return maxLink;
    }

    public void setMaxLink(String maxLink) {
        this.maxLink = maxLink;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public boolean isTitleDefault() {
        return isTitleDefault;
    }

    public void setTitleDefault(boolean titleDefault) {
        isTitleDefault = titleDefault;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside the quotes, for example url='null', so an
        // unset string looks the same as one holding that text.
        return "SaveOrUpdatePageEvent{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", isDownloadImage=" + isDownloadImage +
                ", isDownloadPdf=" + isDownloadPdf +
                ", isDownloadScript=" + isDownloadScript +
                ", maxDepth='" + maxDepth + '\'' +
                ", maxLink='" + maxLink + '\'' +
                ", isEdit=" + isEdit +
                ", folder='" + folder + '\'' +
                ", isTitleDefault=" + isTitleDefault +
                ", tag='" + tag + '\'' +
                '}';
    }
}
