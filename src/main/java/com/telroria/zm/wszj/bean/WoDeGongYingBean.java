/*
 * Holds one of the user's own supplies for listing: id, picture, name, status, time and view
 * count, all strings with getters and setters and no logic. Status and view count stay text, so
 * display code can append them directly and status checks compare strings.
 */
package com.telroria.zm.wszj.bean;

/**
 * 我的供应
 */
public class WoDeGongYingBean {
    private String id;
    private String img;
    private String name;
    private String zhuangtai;//状态，"2" 为置顶
    private String shijian;
    private String liulanliang;//浏览量

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZhuangtai() {
        return zhuangtai;
    }

    public void setZhuangtai(String zhuangtai) {
        this.zhuangtai = zhuangtai;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getLiulanliang() {
        return liulanliang;
    }

    public void setLiulanliang(String liulanliang) {
        this.liulanliang = liulanliang;
    }
}
