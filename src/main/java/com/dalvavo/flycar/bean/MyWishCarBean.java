/*
 * Holds one wish-list entry: its id, creation time, a car design id and order number, an ext1
 * string, and a nested MyWishCarDesignBean. Each is stored and returned unchanged by a getter and
 * setter.
 */
package com.dalvavo.flycar.bean;

public class MyWishCarBean {
	
private 		String id;

/**
 * Set apart from carDesignId, so nothing checks that this object and that id match.
 */
private 		MyWishCarDesignBean carDesign;

private 		String createTime;

private 		String carDesignId;

private 		String carDesignOrderNum;

private String ext1;

public 	String getExt1() {
	return ext1;
}

public void setExt1(String ext1) {
	this.ext1 = ext1;
}

public 	String getId() {
	return id;
}

public void setId(String id) {
	this.id = id;
}

public 	MyWishCarDesignBean getCarDesign() {
	return carDesign;
}

public void setCarDesign(MyWishCarDesignBean carDesign) {
	this.carDesign = carDesign;
}

public 	String getCreateTime() {
	return createTime;
}

public void setCreateTime(String createTime) {
	this.createTime = createTime;
}

public 	String getCarDesignId() {
	return carDesignId;
}

public void setCarDesignId(String carDesignId) {
	this.carDesignId = carDesignId;
}

public 	String getCarDesignOrderNum() {
	return carDesignOrderNum;
}

public void setCarDesignOrderNum(String carDesignOrderNum) {
	this.carDesignOrderNum = carDesignOrderNum;
}

/**
 * Lists id, carDesign, createTime, carDesignId and carDesignOrderNum; ext1 does not appear in this
 * text.
 */
@Override
public String toString() {
	return "MyWishCarBean [id=" + id + ", carDesign=" + carDesign + ", createTime=" + createTime + ", carDesignId="
			+ carDesignId + ", carDesignOrderNum=" + carDesignOrderNum + "]";
}




}
