/*
 * Parameterless notification callback that carries no data to the listener.
 */
package com.pelritec.sdk.interfaces;

public interface IPelriTecOnObtainInfo {

    public void callback();

}
