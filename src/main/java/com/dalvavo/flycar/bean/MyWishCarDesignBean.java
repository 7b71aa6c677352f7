package com.dalvavo.flycar.bean;

/**
 * The car design of a wish car.
 */
public class MyWishCarDesignBean extends CarDetailBean {
}
