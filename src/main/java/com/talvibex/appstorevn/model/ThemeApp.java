/*
 * Holds a title plus two int values, fragment and news_cate; the ints start at 0 and the title at
 * null until their setters run.
 */
package com.talvibex.appstorevn.model;

public class ThemeApp {
    private String title;
    private int fragment;
    private int news_cate;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getFragment() {
        return fragment;
    }

    public void setFragment(int fragment) {
        this.fragment = fragment;
    }


    public void setNews_cate(int news_cate) {
        this.news_cate = news_cate;
    }
}
