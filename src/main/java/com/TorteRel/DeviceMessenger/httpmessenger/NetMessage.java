/*
 * Holds the URL and POST parameters for one HTTP request, together with the request's outcome. A
 * message counts as completed once it has a non-null reply or a non-null error, and MessageTask
 * uses that to pick the next message to send.
 */
package com.TorteRel.DeviceMessenger.httpmessenger;

import com.TorteRel.DeviceMessenger.DeviceMessage;

import java.util.HashMap;

/**
 * This defines the Network message object.
 */

public class NetMessage implements DeviceMessage {
    /* POST parameters are kept in a hashmap, so both key and value are available
      when the request is built.
     */
    private String hostAddress;
    private HashMap<String, String> post_para;

    private String reply;
    private String error;

    public NetMessage(String hostAddress) {
        this.hostAddress = hostAddress;
        post_para = new HashMap<String, String>();
    }

    public NetMessage addNewPostPara(String key, int value) {
        // The int is stored as a decimal string, so 5 becomes "5". Reusing a key replaces the
        // earlier value.
        post_para.put(key, "" + value);
        return this;
    }

    public NetMessage addNewPostPara(String key, String value) {
        post_para.put(key, value);
        return this;
    }

    public HashMap<String, String> getPostPara() {
        // This is the live map, not a copy, and the request body is built from it.
        return post_para;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    @Override
    public boolean isCompleted() {
        // A failed message also counts as completed, so it is not sent again. assignReply(null)
        // leaves the message incomplete.
        return (reply != null || error != null);
    }

    @Override
    public void assignReply(String reply) {
        this.reply = reply;
    }

    @Override
    public void assignError(String error) {
        this.error = error;
    }

    @Override
    public boolean hasReply() {
        return reply != null;
    }

    @Override
    public boolean hasError() {
        return error != null;
    }

    @Override
    public String getReply() {
        return reply;
    }

    @Override
    public String getError() {
        return error;
    }
}
