package com.telroria.zm.wszj.bean;

/**
 * 分类
 */
public class FenLeiBean {
}
