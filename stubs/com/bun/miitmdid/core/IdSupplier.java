// Stand-in for the MSA device-id SDK's IdSupplier (not served by any registry here): the device's ids; empty strings
// when the device is not supported.
package com.bun.miitmdid.core;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();

    String getVAID();

    String getAAID();

    void shutDown();
}
