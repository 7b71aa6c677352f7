/*
 * Carries one special-price car offer as twenty string fields, each with a getter and setter and
 * no validation, so any value, including null, is kept exactly as set. Picture links come in
 * several separate sizes and nothing keeps them in step with each other.
 */
package com.dalvavo.flycar.bean;

public class SpecialCarBean {

	private String brandId;            //品牌ID
	private String modelId;            //品牌型号ID
	private String merchantId;         //商家ID
	private String createTime;         //创建时间
	/**
	 * detailPicLarge, detailPic and detailPicMini are independent strings; setting one leaves the
	 * other two unchanged.
	 */
	private String detailPicLarge;     //详细图片
	private String status;             //活动状态
	/**
	 * specialPrice is plain text like guidePrice, so comparing the two or doing arithmetic on them
	 * needs parsing first, and a null stays null.
	 */
	private String specialPrice;       //特价信息
	private String endTime;            //结束时间
	private String url;                //车辆源地址
	private String detailPicMini;      //小的详细图片
	/**
	 * startTime and endTime are free text; nothing here checks that the start comes before the
	 * end.
	 */
	private String startTime;          //开始时间
	private String id;                 //本车的ID
	private String detailPic;          //车辆的主图
	private String coverPicLarge;      //大的封面图片
	/**
	 * stock is also text, so a value such as "3" must be parsed before it can be compared with
	 * zero or decremented.
	 */
	private String stock;              //现在的库存
	private String guidePrice;         //指导价
	private String color;              //本车的颜色
	private String coverPic;           //封面图片
	private String coverPicMini;       //小的封面图片
	private String design;             //款式名称
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public String getModelId() {
		return modelId;
	}
	public void setModelId(String modelId) {
		this.modelId = modelId;
	}
	public String getMerchantId() {
		return merchantId;
	}
	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public String getDetailPicLarge() {
		return detailPicLarge;
	}
	public void setDetailPicLarge(String detailPicLarge) {
		this.detailPicLarge = detailPicLarge;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getSpecialPrice() {
		return specialPrice;
	}
	public void setSpecialPrice(String specialPrice) {
		this.specialPrice = specialPrice;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getDetailPicMini() {
		return detailPicMini;
	}
	public void setDetailPicMini(String detailPicMini) {
		this.detailPicMini = detailPicMini;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDetailPic() {
		return detailPic;
	}
	public void setDetailPic(String detailPic) {
		this.detailPic = detailPic;
	}
	public String getCoverPicLarge() {
		return coverPicLarge;
	}
	public void setCoverPicLarge(String coverPicLarge) {
		this.coverPicLarge = coverPicLarge;
	}
	public String getStock() {
		return stock;
	}
	public void setStock(String stock) {
		this.stock = stock;
	}
	public String getGuidePrice() {
		return guidePrice;
	}
	public void setGuidePrice(String guidePrice) {
		this.guidePrice = guidePrice;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getCoverPic() {
		return coverPic;
	}
	public void setCoverPic(String coverPic) {
		this.coverPic = coverPic;
	}
	public String getCoverPicMini() {
		return coverPicMini;
	}
	public void setCoverPicMini(String coverPicMini) {
		this.coverPicMini = coverPicMini;
	}
	public String getDesign() {
		return design;
	}
	public void setDesign(String design) {
		this.design = design;
	}
	/**
	 * The output lists the fields from createTime through design in declaration order but leaves
	 * out brandId, modelId and merchantId. A logged offer therefore does not show which brand,
	 * model or merchant it belongs to.
	 */
	@Override
	public String toString() {
		return "SpecialCarBean [createTime=" + createTime
				+ ", detailPicLarge=" + detailPicLarge + ", status=" + status
				+ ", specialPrice=" + specialPrice + ", endTime=" + endTime
				+ ", url=" + url + ", detailPicMini=" + detailPicMini
				+ ", startTime=" + startTime + ", id=" + id + ", detailPic="
				+ detailPic + ", coverPicLarge=" + coverPicLarge + ", stock="
				+ stock + ", guidePrice=" + guidePrice + ", color=" + color
				+ ", coverPic=" + coverPic + ", coverPicMini=" + coverPicMini
				+ ", design=" + design + "]";
	}
	
}
