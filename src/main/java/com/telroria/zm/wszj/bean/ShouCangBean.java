/*
 * Holds one favourite: keepId names the favourite record itself, id names the need or supply it
 * points to, and leixing gives that item's kind. All fields are plain strings with getters and
 * setters.
 */
package com.telroria.zm.wszj.bean;

/**
 * 收藏
 */
public class ShouCangBean {
    private String keepId;//收藏记录 id
    private String leixing;//"求购" 或 "供应"
    private String name;
    private String img;
    private String id;//求购或供应的 id

    public String getKeepId() {
        return keepId;
    }

    public void setKeepId(String keepId) {
        this.keepId = keepId;
    }

    public String getLeixing() {
        return leixing;
    }

    public void setLeixing(String leixing) {
        this.leixing = leixing;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
