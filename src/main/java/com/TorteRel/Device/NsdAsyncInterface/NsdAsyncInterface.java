package com.TorteRel.Device.NsdAsyncInterface;

public interface NsdAsyncInterface {
    void onNsdServiceResolved();
    void onNsdServicesDiscoveryStopped();
    /**
     * The task name, its result and a status code are passed back together so the caller can tell
     * which request finished.
     */
    void onNsdServiceTaskCompleted(String taskName, String[] result, int status);
}
