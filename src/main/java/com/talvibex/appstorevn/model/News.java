/*
 * Holds one news post as strings (id, thumb, guid, post_date, post_title, app) with two flags,
 * showAds and giftcode. Nothing here parses or checks a value, so post_date stays the exact text
 * that was set, strings never set read back as null, and both flags read false until a setter
 * turns them on.
 */
package com.talvibex.appstorevn.model;

public class News {
    private String id;
    private String thumb;
    private String guid;
    private String post_date;
    private String post_title;
    private boolean showAds;
    private String app;
    private boolean giftcode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPost_date() {
        return post_date;
    }

    public void setPost_date(String post_date) {
        this.post_date = post_date;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public boolean isShowAds() {
        return showAds;
    }

    public void setShowAds(boolean showAds) {
        this.showAds = showAds;
    }

    public String getApp() {
        return app;
    }

    public void setApp(String app) {
        this.app = app;
    }

    public boolean isGiftcode() {
        return giftcode;
    }

    public void setGiftcode(boolean giftcode) {
        this.giftcode = giftcode;
    }
}
