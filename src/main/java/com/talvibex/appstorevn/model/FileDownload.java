/*
 * Mutable record of one download: display fields id, app_name and icon, the source link and
 * file_name, plus size, progress and a cancel flag. The ints start at 0 and cancel at false, and
 * no setter checks a range, so whatever a caller stores is read back unchanged.
 */
package com.talvibex.appstorevn.model;

public class FileDownload {
    private String id;
    private String app_name;
    private String link;
    private String file_name;
    private String icon;
    private int size;
    private int progress;
    /**
     * Setting cancel only changes this field; nothing in this class acts on it.
     */
    private boolean cancel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
