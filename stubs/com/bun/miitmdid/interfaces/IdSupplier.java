// Plain stand-in for the device id service's answer (not the vendor's code).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
