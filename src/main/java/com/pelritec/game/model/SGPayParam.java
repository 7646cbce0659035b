package com.pelritec.game.model;

import com.pelritec.game.interf.SGPayCallBackInf;
import com.pelritec.game.utils.SGMoneyUtils;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 支付参数
 */
public class SGPayParam implements Serializable {

	private static final long serialVersionUID = 1L;
	private String orderId = "";
	private String itemId = "";// 商品ID
	private String itemName = "";// 商品名称
	private int itemCount = 1;// 商品数量
	private int money = 0;// 金额，单位分
	private String callbackUrl = "";
	private String callbackInfo = "";// 透传参数
	private transient SGPayCallBackInf payCallback;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getItemCount() {
		return itemCount;
	}

	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	public SGMoneyUtils getMoney() {
		return SGMoneyUtils.createFromRMBFen(new BigDecimal(money));
	}

	public void setMoney(int rmbFen) {
		this.money = rmbFen;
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

	public SGPayCallBackInf getPayCallback() {
		return payCallback;
	}

	public void setPayCallback(SGPayCallBackInf payCallback) {
		this.payCallback = payCallback;
	}
}
