/*
 * Pairs one picture address with its text, as plain strings with getters and setters.
 */
package com.telroria.zm.wszj.bean;

/**
 * 更多图文
 */
public class GengDuoBean {
    private String img;
    private String word;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
