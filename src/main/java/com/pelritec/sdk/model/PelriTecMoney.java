/*
 * Amount of money kept internally in fen as a BigDecimal. No method changes that value; every
 * arithmetic method returns a new instance or a plain BigDecimal. Yuan values are derived by
 * dividing by 100 when asked.
 */
package com.pelritec.sdk.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

/**
 * 为了避免因四舍五入带来的金额计算误差，提高精度，人民币金额均以分为单位
 */
public class PelriTecMoney implements Serializable {

	private static final long serialVersionUID = 1L;

	private BigDecimal rmbFen; //人民币 分

	private PelriTecMoney(BigDecimal rmbFen) {
		this.rmbFen = rmbFen;
	}

	/**
	 * 分
	 */
	public BigDecimal valueOfRMBFen() {
		return rmbFen;
	}

	/**
	 * 获取以元为单位的金额（浮点数）
	 */
	public String valueOfRMBYuanAsFloatString() {
		// Rounds the yuan value to two decimals, e.g. 1234 fen gives "12.34".
		return String.format(Locale.CHINA, "%.2f", valueOfRMBYuan());
	}

	/**
	 * 元
	 */
	public BigDecimal valueOfRMBYuan() {
		// Division by 100 always ends in a finite decimal, so the exact divide here does not need
		// a MathContext; 1234 fen gives 12.34.
		return rmbFen.divide(new BigDecimal(100));
	}

	public static PelriTecMoney createFromRMBFen(BigDecimal rmbFen) {
		return new PelriTecMoney(rmbFen);
	}

	public static PelriTecMoney createFromRMBYuan(BigDecimal rmbYuan) {
		// Scale follows the input: 12.5 yuan times 100 gives 1250.0 fen.
		return new PelriTecMoney(rmbYuan.multiply(new BigDecimal(100)));
	}

	public PelriTecMoney multiply(BigDecimal operand) {
		return new PelriTecMoney(rmbFen.multiply(operand));
	}

	public PelriTecMoney divide(BigDecimal operand) {
		// DECIMAL64 keeps 16 significant digits, so 100 fen divided by 3 gives 33.33333333333333.
		// A zero operand throws ArithmeticException.
		return new PelriTecMoney(rmbFen.divide(operand, MathContext.DECIMAL64));
	}

	public BigDecimal divide(PelriTecMoney operand) {
		// Ratio of two amounts, e.g. 300 fen over 100 fen gives 3, under the same 16-digit
		// rounding.
		return rmbFen.divide(operand.rmbFen, MathContext.DECIMAL64);
	}

	public PelriTecMoney subtract(BigDecimal operand) {
		return new PelriTecMoney(rmbFen.subtract(operand));
	}
}
