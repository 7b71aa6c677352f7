package com.dalvavo.flycar.bean;

/**
 * The car design of an order.
 */
public class PurchaseOrderDesignBean extends CarDetailBean {
}
