/*
 * Plain mutable record of one print order, with a getter and setter per field and no logic or
 * validation. MyOrderFragment receives lists of these in CRHelper replies, and only reads
 * getOrderId itself, passing it to the detail screen. Ids, names, remarks, money and time are
 * strings; counts, ids and codes such as printType, docType, shopStatus and orderStatus are longs.
 * Unset fields stay null or 0.
 */
package com.elrolin.cloudprinter.model;

public class PrintOrder {
    /**
     * Sent as the "orderId" extra to OrderDetailActivity when the row is tapped, so a null here
     * travels on as a null extra.
     */
    private String orderId;
    private String shopName;
    private String shopId;
    private String customerRemark;
    private String salerRemark;
    private long number;
    private long printType;
    private String per;
	private String shopAddress;
	private String serviceDesc;
	private String formDesc;
	private long pickupId;
	private String shopPhone;
	private long shopStatus;
	private long docType;
	/**
	 * Kept as text, so no parsing or rounding happens in this class; callers convert it if they
	 * need a number.
	 */
	private String money;

	private String fileName;

	private long orderStatus;

	/**
	 * Stored exactly as set; no parsing or time zone handling applies here.
	 */
	private  String time;

	public long getShopStatus() {
		return shopStatus;
	}

	public void setShopStatus(long shopStatus) {
		this.shopStatus = shopStatus;
	}

	public String getShopPhone() {
		return shopPhone;
	}

	public void setShopPhone(String shopPhone) {
		this.shopPhone = shopPhone;
	}

	public long getPickupId() {
		return pickupId;
	}

	public void setPickupId(long pickupId) {
		this.pickupId = pickupId;
	}

	public long getPrintType() {
		return printType;
	}

	public void setPrintType(long printType) {
		this.printType = printType;
	}

	public String getFormDesc() {
		return formDesc;
	}

	public void setFormDesc(String formDesc) {
		this.formDesc = formDesc;
	}

	public String getServiceDesc() {
		return serviceDesc;
	}

	public void setServiceDesc(String serviceDesc) {
		this.serviceDesc = serviceDesc;
	}

	public String getShopAddress() {
		return shopAddress;
	}

	public void setShopAddress(String shopAddress) {
		this.shopAddress = shopAddress;
	}

	public String getPer() {
		return per;
	}

	public void setPer(String per) {
		this.per = per;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public String getSalerRemark() {
		return salerRemark;
	}

	public void setSalerRemark(String salerRemark) {
		this.salerRemark = salerRemark;
	}

	public String getCustomerRemark() {
		return customerRemark;
	}

	public void setCustomerRemark(String customerRemark) {
		this.customerRemark = customerRemark;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}



	public long getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(long orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getDocType() {
		return docType;
	}

	public void setDocType(long docType) {
		this.docType = docType;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
