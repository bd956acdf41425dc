/*
 * Callback that receives a finished web task's result text, its metadata array and the task's
 * index.
 */
package com.TorteRel.Device.NsdAsyncInterface;

public interface WebRequestCompleteListener {
    void onWebTaskCompleted(String result, String[] meta, int taskIndex);
}
