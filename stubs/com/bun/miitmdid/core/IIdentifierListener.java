// Stand-in for the MSA device-id SDK's IIdentifierListener (not served by any registry here): receives the ids.
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
