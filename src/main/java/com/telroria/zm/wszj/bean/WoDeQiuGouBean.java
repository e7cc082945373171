/*
 * Holds one of the user's own needs as read by WoDeQiuGouAdapter: id, picture, name, status, time,
 * views and quote count, all strings. The adapter compares zhuangtai with "2" to show the found
 * icon and passes it on as the "yizhaodao" extra, so that field must not be null; views and quotes
 * are appended to labels as text.
 */
package com.telroria.zm.wszj.bean;

/**
 * 我的求购
 */
public class WoDeQiuGouBean {
    private String id;
    private String img;
    private String name;
    private String zhuangtai;//状态，"1" 求购中，"2" 已找到
    private String shijian;
    private String liulanliang;//浏览量
    private String baojiashu;//报价数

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

    public String getBaojiashu() {
        return baojiashu;
    }

    public void setBaojiashu(String baojiashu) {
        this.baojiashu = baojiashu;
    }
}
