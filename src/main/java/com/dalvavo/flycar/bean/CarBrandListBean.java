package com.dalvavo.flycar.bean;

/**
 * 汽车品牌JSON返回实体类
 */
public class CarBrandListBean {

}
