/*
 * Holds one need as shown in public listings: id, owner, name, picture, quantity with unit, time
 * and status, all strings with getters and setters and no logic. Its status field is yizhaodao,
 * while WoDeQiuGouBean keeps its status in zhuangtai.
 */
package com.telroria.zm.wszj.bean;

/**
 * 求购
 */
public class QiuGouBean {
    private String id;
    private String userid;
    private String name;
    private String imageUrl;
    private String shuliang;//数量，没有时为 "null"
    private String danwei;
    private String shijian;
    private String yizhaodao;//状态，"1" 求购中，其他为已找到

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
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

    /**
     * Returns the text as stored, so a "null" string and a Java null are different values and
     * callers may need to handle both.
     */
    public String getShuliang() {
        return shuliang;
    }

    public void setShuliang(String shuliang) {
        this.shuliang = shuliang;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getShijian() {
        return shijian;
    }

    public void setShijian(String shijian) {
        this.shijian = shijian;
    }

    public String getYizhaodao() {
        return yizhaodao;
    }

    public void setYizhaodao(String yizhaodao) {
        this.yizhaodao = yizhaodao;
    }
}
