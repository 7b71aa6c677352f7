package com.dalvavo.flycar.bean;

/**
 * A car design that many buyers ask for (大家都在买).
 */
public class PublicCarBean extends CarDetailBean {
}
