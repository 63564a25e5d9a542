/*
 * Carries one service payment record as plain strings with simple accessors. It holds the owning
 * uid and cid, the device alias and terminal number, the order code, the service start, stop and
 * creation times, the state fields and the data ids. It implements Serializable, so a whole
 * instance can be written out with Java serialization.
 */
package com.caldadex.soo8;

import java.io.Serializable;

public class MyPaymentBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets a serialized copy still match this class after fields are
	 * added or removed, instead of being rejected for a computed-ID mismatch. Incompatible type
	 * changes still fail.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String uid;
	private String cid;
	private String state;
	private String careName;// 设备别名
	private String terminalNumber;// 设备号
	private String coding;// 订单号
	/**
	 * The times are kept as the text received, so comparing a start with a stop needs parsing by
	 * the caller.
	 */
	private String serviceStart;// 服务开始时间
	private String serviceStop;// 服务失效时间
	private String genre;
	private String creationtime;// 服务产生时间
	private String dataId;
	private String dataStatue;

	public String getDataStatue() {
		return dataStatue;
	}

	public void setDataStatue(String dataStatue) {
		this.dataStatue = dataStatue;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getCareName() {
		return careName;
	}

	public void setCareName(String careName) {
		this.careName = careName;
	}

	public String getTerminalNumber() {
		return terminalNumber;
	}

	public void setTerminalNumber(String terminalNumber) {
		this.terminalNumber = terminalNumber;
	}

	public String getCoding() {
		return coding;
	}

	public void setCoding(String coding) {
		this.coding = coding;
	}

	public String getServiceStart() {
		return serviceStart;
	}

	public void setServiceStart(String serviceStart) {
		this.serviceStart = serviceStart;
	}

	public String getServiceStop() {
		return serviceStop;
	}

	public void setServiceStop(String serviceStop) {
		this.serviceStop = serviceStop;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getCreationtime() {
		return creationtime;
	}

	public void setCreationtime(String creationtime) {
		this.creationtime = creationtime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
