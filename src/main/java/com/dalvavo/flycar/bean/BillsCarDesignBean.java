package com.dalvavo.flycar.bean;

/**
 * The car design of a bill.
 */
public class BillsCarDesignBean extends CarDetailBean {
}
