/*
 * Plain data holder for a named collection with an id, a banner, a description in des and its apps
 * in list_app. Each field is null until set, and setList_app keeps the caller's list object
 * itself, so later changes to that list show through getList_app.
 */
package com.talvibex.appstorevn.model;

import java.util.ArrayList;

public class Collection {
    private String id;
    private String name;
    private String banner;
    private String des;
    private ArrayList<Apps> list_app;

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

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public ArrayList<Apps> getList_app() {
        return list_app;
    }

    public void setList_app(ArrayList<Apps> list_app) {
        this.list_app = list_app;
    }
}
