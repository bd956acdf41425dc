package com.TorteRel.DeviceMessenger;

import android.app.Activity;

import java.util.ArrayList;

/**
 * This class defines a object used to send message to device, and  manage the messages.
 *
 * This is designed as an abstract class, concrete messaging will be implemented in the classes that extend
 * from this.
 *
 */

public abstract class DeviceMessenger  {

    String deviceID;
    public DeviceMessageListener listener;
    /**
     * The first addMessageTask or sendMessageTask call moves this from -1 to 0, so the first id is
     * 0.
     */
    int lastMessageTaskID = -1; //Sending id is start with 0, this is used to generated next ID.
    boolean isProcessing = false;
    /**
     * Tasks are handled from index 0 in turn; a finished task is removed so the next one comes to
     * the front.
     */
    ArrayList<MessageTask> messageTaskQueue;


    public DeviceMessenger(String deviceID, DeviceMessageListener deviceMessageListener ){
        this.deviceID = deviceID;
        this.listener = deviceMessageListener;
        this.messageTaskQueue = new ArrayList<MessageTask>();
    }

    /**
     * Returns the new id but does not store it on the task; sendMessageTask is where the id is
     * set.
     */
    public int addMessageTask (MessageTask messageTask){
        messageTaskQueue.add(messageTask);
        incrementTaskID();
        return lastMessageTaskID;
    }
    /**
     * Each call uses up one id; the ids are not reused after a task is removed.
     */
    public int incrementTaskID (){
        return ++lastMessageTaskID;
    }
    // Trigger the executor to start processing the MessageQueue.
    public abstract boolean startMessageQueue();

    // Called when a message reply arrives.
    public abstract void onMessageReply();
    // Called when all messages of a task are completed.
    public abstract void onMessageTaskFinish(MessageTask messageTask);
    // Send a task directly and return its id.
    public abstract int sendMessageTask(MessageTask messageTask);


    //Define how it should behave if the Activity response to those commands.
    //each important events:
    public abstract void onCreate(Activity activity);
    public abstract void onResume();
    public abstract void onPause();
    public abstract void onStop();

    /**
     * Returns the live list, so changes made through it affect the queue.
     */
    public ArrayList<MessageTask> getMessageTaskQueue() {
        return messageTaskQueue;
    }
    public boolean isProcessing() {
        return isProcessing;
    }

    /**
     * Guards against starting the queue twice; it is cleared only once the queue is found empty.
     */
    public void setProcessing(boolean processing) {
        isProcessing = processing;
    }

}
