package com.pelritec.game.model;

/**
 * SG框架的常量
 */
public class SGConst {

	// 调试模式的请求参数名
	public static final String IS_DEBUG = "isDebug";
}
