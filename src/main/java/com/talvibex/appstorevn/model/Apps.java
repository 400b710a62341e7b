/*
 * Data holder for one store entry. Setters store what they are given with no checks, so the list
 * and Drawable fields are shared with the caller. The strings start null except link_type, which
 * starts as an empty string; the int fields start at 0.
 */
package com.talvibex.appstorevn.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

public class Apps {
    private String id;
    private String name;
    private String link;
    private String desc;
    private String size;
    /**
     * An image URL: SuggestAppAdapter passes it to setImageUrl. It is kept apart from iconApp,
     * which holds an already loaded Drawable.
     */
    private String icon;
    private String banner;
    private String developer;
    private String category;
    private int rate;
    private String installs;
    private String version;
    private String youtube;
    private String package_name;
    private int paid;
    private int sticky;
    private ArrayList<String> screenshot;
    /**
     * Starting as "" means reading the field before any set gives an empty string rather than
     * null. setLink_type(null) still stores null.
     */
    private String link_type = "";
    private String short_des;
    /**
     * A Drawable kept in memory; unlike icon, nothing here loads it from a URL.
     */
    private Drawable iconApp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDeveloper() {
        return developer;
    }

    public void setDeveloper(String developer) {
        this.developer = developer;
    }


    public void setCategory(String category) {
        this.category = category;
    }

    public int getRate() {
        return rate;
    }

    /**
     * rate is an int, so any fractional rating has to be rounded before it is stored.
     */
    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getInstalls() {
        return installs;
    }

    public void setInstalls(String installs) {
        this.installs = installs;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getPaid() {
        return paid;
    }

    public void setPaid(int paid) {
        this.paid = paid;
    }

    public int getSticky() {
        return sticky;
    }

    public void setSticky(int sticky) {
        this.sticky = sticky;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this object.
     */
    public ArrayList<String> getScreenshot() {
        return screenshot;
    }

    /**
     * The list is not copied, so the caller and this object share it afterwards.
     */
    public void setScreenshot(ArrayList<String> screenshot) {
        this.screenshot = screenshot;
    }

    public String getLink_type() {
        return link_type;
    }

    public void setLink_type(String link_type) {
        this.link_type = link_type;
    }

    public String getShort_des() {
        return short_des;
    }

    public void setShort_des(String short_des) {
        this.short_des = short_des;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    /**
     * Stored as given; a Drawable set here does not change the icon URL field.
     */
    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }
}
