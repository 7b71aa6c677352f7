/*
 * Describes one entry of a car series list as seven Strings with plain getters and setters: an id,
 * a display name, three picture strings of different sizes, the request time and a city id.
 * MyWishCarModel and PublicCarModelBean declare the same seven fields. BillsCarModelBean has the
 * same set without the id.
 */
package com.dalvavo.flycar.bean;

public class CarDetailModel {

	private String modelPic;/* 图标 */

	private String id;/* 车系列表id */

	private String modelPicLarge;/* 图标Large */

	private String modelName;/* 车系列表车名 */

	private String requestTime;/* 请求时间 */

	private String modelPicMini;/* 图标mini */

	private String cityId;/* 城市Id */

	public String getModelPic() {
		return modelPic;
	}

	public void setModelPic(String modelPic) {
		this.modelPic = modelPic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
	 * Lists all seven fields in declaration order under the CarDetailModel prefix, which tells it
	 * apart in logs from the look-alike classes; unset fields print as null.
	 */
	@Override
	public String toString() {
		return "CarDetailModel [modelPic=" + modelPic + ", id=" + id
				+ ", modelPicLarge=" + modelPicLarge + ", modelName="
				+ modelName + ", requestTime=" + requestTime + ", modelPicMini="
				+ modelPicMini + ", cityId=" + cityId + "]";
	}
}
