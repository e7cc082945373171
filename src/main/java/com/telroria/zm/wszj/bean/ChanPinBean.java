/*
 * Holds one product on offer as plain strings with getters and setters and no logic; zhiding
 * carries a status string rather than a boolean.
 */
package com.telroria.zm.wszj.bean;

/**
 * 产品（供应）
 */
public class ChanPinBean {
    private String id;
    private String userId;
    private String name;
    private String imageUrl;
    private String dizhi;
    private String zhiding;//状态，"2" 为置顶

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getDizhi() {
        return dizhi;
    }

    public void setDizhi(String dizhi) {
        this.dizhi = dizhi;
    }

    /**
     * Returns the raw status text, so checks compare strings with equals and must allow for null.
     */
    public String getZhiding() {
        return zhiding;
    }

    public void setZhiding(String zhiding) {
        this.zhiding = zhiding;
    }
}
