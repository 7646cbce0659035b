/*
 * Generic callback that carries an integer result code and an untyped message.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecCallBack {

    public void callBack(int funcCode, Object msg);
}
