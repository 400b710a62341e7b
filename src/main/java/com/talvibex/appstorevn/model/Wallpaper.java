/*
 * Holds one wallpaper item's fields as a caller sets them: id, name, desc, the image strings
 * cover, pic and thumb, and num_pics as a count. Strings start null and num_pics starts at 0.
 */
package com.talvibex.appstorevn.model;

public class Wallpaper {
    private String id;
    private String name;
    private String cover;
    private String desc;
    /**
     * num_pics is stored as given; no check ties it to any list, so a stale or negative count
     * passes straight through.
     */
    private int num_pics;
    private String pic;
    private String thumb;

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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getNum_pics() {
        return num_pics;
    }

    public void setNum_pics(int num_pics) {
        this.num_pics = num_pics;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
