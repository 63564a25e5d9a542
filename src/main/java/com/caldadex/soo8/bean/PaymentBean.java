/*
 * Holds a serial number and a payment method as strings; both have setters only, so neither can be
 * read back through this class.
 */
package com.caldadex.soo8.bean;

/**
 * Answer of the activate-project call (JsonUtils.getActivateProject).
 */
public class PaymentBean {

	private String serialNumber;
	private String paymentMethod;

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setPaymentMethod(String paymentMethod) {
		this.paymentMethod = paymentMethod;
	}
}
