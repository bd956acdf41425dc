package com.TorteRel.DeviceMessenger;

import java.util.ArrayList;

/**
 * This class defines how the messages are associated together:
 *
 *  - They could be sent in parallel, or sent in serial (the next massage will not be sent until
 *  a reply is back. )
 *
 * The basic communication delivery units in this class are DeviceMessage objects.
 * A message task consist of 1 or more DeviceMessage objects.
 *
 * Long time message task is not recommended.
 */

public class MessageTask {

    public static final int SEND_TYPE_PARALLEL = 0;
    public static final int SEND_TYPE_SERIAL = 1;
    public static final int RESPONSE_ON_ERROR_KEEP_WORKING = 0;
    public static final int RESPONSE_ON_ERROR_STOP = 1;

    /**
     * The id sendMessageTask hands out; a task only queued keeps 0.
     */
    private int task_id;
    /**
     * Defaults to SEND_TYPE_SERIAL. NetMessenger sends a parallel task's messages one at a time
     * as well.
     */
    private int sending_type = 1;
    /**
     * Defaults to RESPONSE_ON_ERROR_KEEP_WORKING. NetMessenger does not read it, so an error reply
     * still goes on to the next message.
     */
    private int message_error_rep_type = 0;
    private String device_ID;
    private String task_index;

    private ArrayList<DeviceMessage> messages;

    /**
     * task_type is stored as task_index. The list is kept as given, so callers who change it later
     * also change the task.
     */
    public MessageTask(String device_ID, String task_type, ArrayList<DeviceMessage> messages) {
        this.device_ID = device_ID;
        this.task_index = task_type;
        this.messages = messages;
    }

    public ArrayList<DeviceMessage> getDeviceMessgeList (){
        return this.messages;
    }
    /**
     * Returns the first message with no reply and no error yet; null means every message is done.
     * An empty list gives null at once.
     */
    public DeviceMessage getNextMessage(){
        for(DeviceMessage item:messages){
            if(!item.isCompleted())
                return item;
        }
        return null;
    }


    public int getTask_id() {
        return task_id;
    }

    public void setTask_id(int task_id) {
        this.task_id = task_id;
    }

    public int getSending_type() {
        return sending_type;
    }

    public void setSending_type(int sending_type) {
        this.sending_type = sending_type;
    }

    public int getMessage_error_rep_type() {
        return message_error_rep_type;
    }

    public void setMessage_error_rep_type(int message_error_rep_type) {
        this.message_error_rep_type = message_error_rep_type;
    }

    public String getTask_index() {
        return  task_index;
    }
}
