/*
 * Plain holder for one app's details: name, package, version, a path and a file name as strings,
 * and its icon as a Bitmap. Each field has a getter and a setter with no checks, and every field
 * starts null.
 */
package com.talvibex.appstorevn.model;

import android.graphics.Bitmap;

public class ApplicationRestore {
    private String nameapp;
    private String package_name;
    private String version;
    private String path;
    private String filename;
    /**
     * Holds the decoded image itself, so each instance keeps its bitmap in memory for as long as
     * the instance lives.
     */
    private Bitmap icon;

    public String getNameapp() {
        return nameapp;
    }

    public void setNameapp(String nameapp) {
        this.nameapp = nameapp;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
