package com.pelritec.sdk.model;

import java.io.Serializable;

/**
 * 支付信息
 */
public class PelriTecPayInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String goodsId = "";// 商品ID
	private String goodsName = "";// 商品名称
	private int count = 1;// 商品数量
	private int money = 0;// 金额，单位分
	private String orderId = "";// 游戏订单号
	private String callbackUrl = "";// 支付结果通知地址
	private String callbackInfo = "";// 透传参数
	private String returnUrl = "";
	private String desc = "";// 商品描述

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getMoney() {
		return money;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getCallbackInfo() {
		return callbackInfo;
	}

	public void setCallbackInfo(String callbackInfo) {
		this.callbackInfo = callbackInfo;
	}

	public String getReturnUrl() {
		return returnUrl;
	}

	public String getDesc() {
		return desc;
	}
}
