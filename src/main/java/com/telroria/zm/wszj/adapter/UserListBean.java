/*
 * Plain holder for one user-list entry, with a getter and a setter for each of its five fields and
 * no checks or conversion.
 */
package com.telroria.zm.wszj.adapter;

/**
 * 用户列表
 */
public class UserListBean {
    private String userId;
    private String img;
    private String nickName;
    private String trueName;
    /**
     * vip stays 0, outside that range, until setVip is called.
     */
    private int vip;//1 普通，2 VIP，3 SVIP

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
