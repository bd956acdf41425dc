package com.TorteRel.Device.NsdAsyncInterface;

public interface NsdAsyncInterface {
    void onNsdServiceResolved();
    void onNsdServicesDiscoveryStopped();
    /**
     * Result, metadata and task index are passed back together so the caller can tell which
     * request finished.
     */
    void onNsdServiceTaskCompleted(String result, String[] meta, int taskIndex);
}
