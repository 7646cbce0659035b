// Stand-in for the MSA device-id SDK's IdSupplier (not served by any registry here): the device's OAID; an empty
// string when the device is not supported.
package com.bun.miitmdid.core;

public interface IdSupplier {
    String getOAID();
}
