package com.dalvavo.flycar.bean;

/**
 * The car model of an order's design.
 */
public class PurchaseOrderDesignModelBean extends CarDetailModel {
}
