/*
 * Sends MessageTasks as Volley POST requests, one message at a time. Queued tasks run head-first:
 * addMessageTask appends a task, and startMessageQueue starts the head task only when nothing is
 * processing. Each Volley reply or error is recorded on its message, and the task is then
 * processed again for its next incomplete message. When no incomplete messages remain,
 * onMessageTaskFinish notifies the listener, removes the task, clears the processing flag and
 * restarts the queue. sendMessageTask skips the queue, but it also finishes through
 * onMessageTaskFinish.
 */
package com.TorteRel.DeviceMessenger.httpmessenger;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.TorteRel.DeviceMessenger.DeviceMessageListener;
import com.TorteRel.DeviceMessenger.DeviceMessenger;
import com.TorteRel.DeviceMessenger.MessageTask;
import com.Network.MyVolley;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Map;

/**
 * This defines some methods / classes used to process message-reply for HTTP requests.
 */

public class NetMessenger extends DeviceMessenger {
    Context mContext;

    private final String TAG = this.getClass().getSimpleName();
    private int connection_timeout;

    public NetMessenger(String deviceID, DeviceMessageListener deviceMessageListener) {
        super(deviceID, deviceMessageListener);

    }

    @Override
    public boolean startMessageQueue() {
        // The queue is empty here after its last task is removed, so this log line also appears
        // each time the queue runs out.
        if (getMessageTaskQueue().size() == 0) {
            Log.e(TAG, "startMessageQueue: There is not task in the message queue. ");
            setProcessing(false);
            return false;
        }
        // If a task is already running, this returns true without resending the head, so the same
        // task cannot start twice.
        if (!isProcessing()) {
            setProcessing(true);
            processMessageTask(getMessageTaskQueue().get(0));
        }
        return true;
    }


    @Override
    public int sendMessageTask(MessageTask messageTask) {
        // Runs at once, outside the queue, with its new id set before sending starts.
        messageTask.setTask_id(incrementTaskID());
        // The id comes from the same counter addMessageTask uses. For example, after two adds the
        // counter is 1, so this task gets 2.
        processMessageTask(messageTask);
        return messageTask.getTask_id();
    }

    private void processMessageQueue(ArrayList<MessageTask> messageTaskQueue) {

    }

    /**
     * Each reply or error calls this method again for the next unfinished message, so messages go
     * one at a time in list order. Parallel tasks are sent the same way.
     */
    private void processMessageTask(final MessageTask messageTask) {
        // Only these two sending types are handled. For any other value nothing is sent and the
        // task never reaches onMessageTaskFinish.
        if (messageTask.getSending_type() == MessageTask.SEND_TYPE_SERIAL || messageTask.getSending_type() == MessageTask.SEND_TYPE_PARALLEL) {
            // A task with an empty message list finishes at once.
            if (messageTask.getNextMessage() == null) {
                onMessageTaskFinish(messageTask);
            } else {
                // Messages must be NetMessage instances; any other DeviceMessage throws
                // ClassCastException here.
                final NetMessage message = (NetMessage) messageTask.getNextMessage();
                StringRequest myRequest = new StringRequest(Request.Method.POST,
                        message.getHostAddress(),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                message.assignReply(response);
                                // The reply marks this message completed, so the next call moves
                                // on to the next incomplete message in list order.
                                processMessageTask(messageTask);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                message.assignError(error.toString());
                                // Errors move the task along in the same way as replies, so the
                                // remaining messages are still sent.
                                processMessageTask(messageTask);
                            }
                        }
                ) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        // Parameters are read from the message's live map at the moment Volley
                        // builds the body.
                        return message.getPostPara();
                    }
                };
                // The timeout is in milliseconds and stays 0 until setConnection_timeout is
                // called. Retry count and backoff are Volley's defaults.
                int socketTimeout = connection_timeout;
                RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                myRequest.setRetryPolicy(policy);
                // Add the request to the RequestQueue.
                MyVolley.getInstance(mContext).addToRequestQueue(myRequest);
            }
        }
    }

    @Override
    public void onMessageReply() {

    }

    @Override
    public void onMessageTaskFinish(MessageTask messageTask) {
        // The listener runs while the task is still queued and the processing flag is still true.
        // A startMessageQueue call from inside the listener therefore returns true without
        // starting anything.
        listener.onMessageTaskFinishHTTP(messageTask.getTask_id(), messageTask);
        getMessageTaskQueue().remove(messageTask);
        setProcessing(false);
        // This starts the new head task, or returns false once the queue is empty.
        startMessageQueue();//start next Message Queue.
    }

    @Override
    public void onCreate(Activity activity) {
        // This is the only place mContext is set, and every request passes it to MyVolley.
        mContext = activity;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    public int getConnection_timeout() {
        return connection_timeout;
    }

    public void setConnection_timeout(int connection_timeout) {
        this.connection_timeout = connection_timeout;
    }
}
