package com.dalvavo.flycar.bean;

/**
 * 获取车型公用JSON解析实体类
 */
public class CarTypeListBean {

}
