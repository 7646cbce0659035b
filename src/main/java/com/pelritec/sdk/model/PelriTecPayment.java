package com.pelritec.sdk.model;

import java.io.Serializable;

/**
 * 支付渠道
 */
public class PelriTecPayment implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;// 显示名称
	private String payChannel;// 渠道，对应 com.pelritec.sdk.payment.PelriTec + 大写渠道名
	private String childChannel;// 子渠道
	private boolean status;// 是否可用

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPayChannel() {
		return payChannel;
	}

	public void setPayChannel(String payChannel) {
		this.payChannel = payChannel;
	}

	public String getChildChannel() {
		return childChannel;
	}

	public void setChildChannel(String childChannel) {
		this.childChannel = childChannel;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}
}
