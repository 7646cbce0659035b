/*
 * Money amount stored internally in fen (1/100 yuan) as a BigDecimal. Factories convert yuan to
 * fen by multiplying by 100, and each arithmetic operation returns a new instance instead of
 * changing this one.
 */
package com.pelritec.game.utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Locale;

public class SGMoneyUtils {

    private BigDecimal rmbFen;

    private SGMoneyUtils(BigDecimal rmbFen) {
        this.rmbFen = rmbFen;
    }

    public BigDecimal valueOfRMBFen() {
        return rmbFen;
    }

    public String valueOfRMBYuanAsFloatString() {
        // Formats with two decimals, so 1234 fen gives "12.34".
        return String.format(Locale.CHINA, "%.2f", this.valueOfRMBYuan());
    }

    public BigDecimal valueOfRMBYuan() {
        // Dividing by 100 always terminates, so this unbounded divide cannot throw for
        // non-termination.
        return rmbFen.divide(new BigDecimal(100));
    }

    public static SGMoneyUtils createFromRMBFen(BigDecimal rmbFen) {
        return new SGMoneyUtils(rmbFen);
    }

    public static SGMoneyUtils createFromRMBYuan(BigDecimal rmbYuan) {
        return new SGMoneyUtils(rmbYuan.multiply(new BigDecimal(100)));
    }

    public SGMoneyUtils multiply(BigDecimal rate) {
        return new SGMoneyUtils(rmbFen.multiply(rate));
    }

    public SGMoneyUtils divide(BigDecimal rate) {
        // DECIMAL64 rounds to 16 digits half-even, so 100 divided by 3 gives about
        // 33.33333333333333 instead of throwing; a zero rate still throws ArithmeticException.
        return new SGMoneyUtils(rmbFen.divide(rate, MathContext.DECIMAL64));
    }

    /**
     * Returns a plain ratio of the two fen amounts, for example 500 / 200 = 2.5.
     */
    public BigDecimal divide(SGMoneyUtils anotherMoney) {
        return rmbFen.divide(anotherMoney.rmbFen, MathContext.DECIMAL64);
    }

    /**
     * subdata is taken as fen, not yuan.
     */
    public SGMoneyUtils subtract(BigDecimal subdata) {
        return new SGMoneyUtils(rmbFen.subtract(subdata));
    }
}
