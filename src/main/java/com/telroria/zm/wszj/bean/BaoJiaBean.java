/*
 * Holds one quote as plain strings with getters and setters and no logic; name and sname carry the
 * quoter's nickname and the product name.
 */
package com.telroria.zm.wszj.bean;

/**
 * 报价
 */
public class BaoJiaBean {
    private String name;//报价人昵称
    private String sname;//报价的产品名
    /**
     * The price is kept as text, so any arithmetic must parse it first.
     */
    private String danjia;//单价
    private String id;
    private String trueName;
    private String img;
    private String userId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getDanjia() {
        return danjia;
    }

    public void setDanjia(String danjia) {
        this.danjia = danjia;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
