/*
 * Holds the name, three picture strings, request time and city id of a car model as six plain
 * String fields, each behind a getter and setter pair. Nothing is validated or converted, so
 * whatever a setter receives, null included, comes back unchanged from its getter.
 */
package com.dalvavo.flycar.bean;

public class BillsCarModelBean {
	
private String modelPic;

private String modelPicLarge;

private String modelName;

private String requestTime;

private String modelPicMini;

private String cityId;
public String getModelPic() {
	return modelPic;
}

public void setModelPic(String modelPic) {
	this.modelPic = modelPic;
}

public String getModelPicLarge() {
	return modelPicLarge;
}

public void setModelPicLarge(String modelPicLarge) {
	this.modelPicLarge = modelPicLarge;
}

public String getModelName() {
	return modelName;
}

public void setModelName(String modelName) {
	this.modelName = modelName;
}

public String getRequestTime() {
	return requestTime;
}

public void setRequestTime(String requestTime) {
	this.requestTime = requestTime;
}

public String getModelPicMini() {
	return modelPicMini;
}

public void setModelPicMini(String modelPicMini) {
	this.modelPicMini = modelPicMini;
}

public String getCityId() {
	return cityId;
}

public void setCityId(String cityId) {
	this.cityId = cityId;
}

/**
 * Builds a one-line dump of all six fields in declaration order. String concatenation turns a null
 * field into the text null, so it never throws on unset fields.
 */
@Override
public String toString() {
	return "BillsCarModelBean [modelPic=" + modelPic + ", modelPicLarge=" + modelPicLarge + ", modelName=" + modelName
			+ ", requestTime=" + requestTime + ", modelPicMini=" + modelPicMini + ", cityId=" + cityId + "]";
}


}
