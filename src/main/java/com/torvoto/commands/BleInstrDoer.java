/*
 * Sends commands to a Bluetooth LE module through a write characteristic and collects replies
 * through a shared listener. Text commands go out one at a time, and each is polled against a
 * reply regex that BleInstructions builds from the command. Hex commands are converted to bytes
 * and sent without waiting. A single text command can also be split into 19-byte packets, each of
 * which waits for an acknowledgement. The three senders run on AsyncTasks so the polling sleeps
 * stay off the UI thread, and each reports to a step listener with the step number raised by one.
 * Before any send that waits for a reply, the listener's response list is cleared, so only replies
 * that arrive afterwards count.
 */
package com.torvoto.commands;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.AsyncTask;
import android.util.Log;

import com.TorteRel.Device.BleAsyncInterface.BleAsyncTaskCompleteListener;
import com.TorteRel.Device.BleAsyncInterface.BleTaskStepCompleteListener;
import com.TorteRel.Device.Device;
import com.Network.BluetoothLeService;
import com.torvoto.commands.ModbusHexCmd.DatatypeConverter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BleInstrDoer
{
    private static final String TAG = "BleInstrDoer";
    /**
     * Shared with the receiving side: it holds the reply list that the wait loops poll, and it can
     * clear that list before a send.
     */
    private BleAsyncTaskCompleteListener callback;
    private Device selected_dev;
    private BluetoothLeService ble;
    /**
     * Notification characteristic: instructionApply turns notifications on or off here after each
     * text write.
     */
    private BluetoothGattCharacteristic characteristicRX;
    /**
     * Write characteristic for every outgoing command, both text and bytes.
     */
    private BluetoothGattCharacteristic characteristicTX;
    

    public BleInstrDoer(Device selected_dev, BluetoothGattCharacteristic characteristicTX,
            BluetoothGattCharacteristic characteristicRX, BluetoothLeService ble, BleAsyncTaskCompleteListener callback)
    {
        this.selected_dev = selected_dev;
        this.characteristicTX = characteristicTX;
        this.characteristicRX = characteristicRX;
        this.ble = ble;
        this.callback = callback;
        Log.d(TAG, "BleInstrDoer : Ready to work.");
    }

    public Device getSelected_dev()
    {
        return selected_dev;
    }
    
    /**
     * Writes the text command first, then sets notification on the receive characteristic to
     * repNotify. It returns at once and does not wait for a reply.
     */
    public void instructionApply(String cmd, boolean repNotify)
    {
        Log.d(TAG, "instructionApply : " + cmd);
        ble.sendStringCommand(characteristicTX, cmd);
        ble.setCharacteristicNotification(characteristicRX, repNotify);
    }

    /**
     * Sends a command and blocks until a reply in the listener's list fully matches
     * responsePattern, then returns that reply. It polls every BETW_REP_AVAIL_CHECKING (250 ms)
     * and gives up once the counter passes RESPONSE_CHECKING_LIMIT (50). The 51st sleep therefore
     * ends the wait, after about 12.75 s. It must run off the UI thread because of the sleeps.
     */
    public String instructionSendWaitCheck(String command,String responsePattern) throws NoBleResponseException, BleCommandNotLegalException
    {
        int i = 0;
       // Clearing before the send keeps a reply to an earlier command from matching this one.
       callback.resetBleResponse();
        instructionApply(command, true);

        if(responsePattern == null){
            Log.e(TAG, "instructionSendWaitCheck: I need an exception class for this" );
        }
        Log.d(TAG, "instructionSendWaitCheck: command:"+command+"\\nresponsePattern"+responsePattern);
        // A null pattern means the command is not in BleInstructions' table. The command has
        // already been sent at this point, but there is nothing to wait for, so the call ends in
        // BleCommandNotLegalException.
        if(responsePattern!=null)
        {
            while (findAMatchInList(callback.getBleResponse(), responsePattern) == null)
            {
                try
                {
                    // An interrupt here is only logged and the loop keeps polling, so it does not
                    // end the wait early.
                    Thread.sleep(BleInstructions.INTERVAL.BETW_REP_AVAIL_CHECKING);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                i++;
                if (i > BleInstructions.RESPONSE_CHECKING_LIMIT)
                {
                    throw new NoBleResponseException("failed command: " + command + ";tried times: " + i);
                }
            }

            // The list is searched again because it may have grown since the loop's check; the
            // first full match in list order is returned.
            return findAMatchInList(callback.getBleResponse(), responsePattern);
        }
        else{
            throw new BleCommandNotLegalException("BleCommand:"+ command +" has no illegal response.");
        }
    }


    /**
     * Runs the text commands in order on a new AsyncTask. The listener receives every reply, or
     * null if any command fails.
     */
    public void bleCommandListApplyStep(ArrayList<BleCommand> bleCommandList,
                                        BleTaskStepCompleteListener bleTaskStepCompleteListener,
                                        String task_index, int current_step )
    {
        new bleCommandsListStepTask(bleCommandList, bleTaskStepCompleteListener,task_index,current_step).execute();
    }

    /**
     * Puts the bytes into characteristicTX's value before the send, because sendByteCommand takes
     * only the characteristic. It returns without waiting for a reply.
     */
    public void instructionByteApply(byte[] cmd, boolean repNotify)
    {
        Log.d(TAG, "instructionByteApply: bytes: "+ new String(cmd));
        characteristicTX.setValue(cmd);
        ble.sendByteCommand(characteristicTX);
        ble.setCharacteristicNotification(characteristicTX, repNotify);
    }

    /**
     * Treats each command as hex, converts it and sends it without waiting for a reply. The
     * listener always gets null as the result.
     */
    public void bleByteCommandListApplyStep(ArrayList<BleCommand> bleCommandList,
                                        BleTaskStepCompleteListener bleTaskStepCompleteListener,
                                        String task_index, int current_step )
    {
        new bleByteCommandsListStepTask(bleCommandList, bleTaskStepCompleteListener,task_index,current_step).execute();
    }


    /**
     * Sends one text command split into 19-byte packets, each acknowledged before the next one
     * goes out.
     */
    public void sendIndividualBleCommands(BleCommand bleCommand,
                                        BleTaskStepCompleteListener bleTaskStepCompleteListener,
                                        String task_index, int current_step )
    {
        new IndividualBleCommandsAsyncTask(bleCommand, bleTaskStepCompleteListener,task_index,current_step).execute();
    }



    /**
     * An AsyncTask instance can execute only once, so each call builds a new one. The fields carry
     * the step data through to onPostExecute on the UI thread.
     */
    private class bleCommandsListStepTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private ArrayList<BleCommand> bleCommands;
        private BleTaskStepCompleteListener bleTaskStepCompleteListener;
        private String task_index;
        private int current_step;

        public bleCommandsListStepTask(ArrayList<BleCommand> bleCommandList, BleTaskStepCompleteListener bleTaskStepCompleteListener,
                                       String task_index, int current_step)
        {
            this.bleCommands = bleCommandList;
            this.bleTaskStepCompleteListener = bleTaskStepCompleteListener;
            this.task_index = task_index;
            this.current_step = current_step;
        }


        @Override
        protected ArrayList<String> doInBackground(Void... params)
        {
            ArrayList<String> bleResponseHelper = new ArrayList<String>();
            for (BleCommand command : bleCommands)
            {
                try
                {
                    // The wait pattern is derived from the command itself. For example, AT+PIOB1
                    // gives OK\+PIOB:1, while a command that is not in the table gives null, which
                    // ends the whole list.
                    String responseStr = instructionSendWaitCheck(command.getCommand(),BleInstructions.getReplPatrnFromCommd(command.getCommand()));
                    // For SCANXXXXXXXXXXXXXXXX, the line matching .*WiFi:End serves only as the
                    // wait condition; callback.getWiFiResponse() is stored in its place.
                    if(command.getCommand().equals("SCANXXXXXXXXXXXXXXXX")){
                        responseStr = callback.getWiFiResponse();
                    }
                    bleResponseHelper.add(responseStr);
                    // The command's own delay runs only after its reply has arrived, and before
                    // the next command is sent.
                    Thread.sleep(command.getDelay());
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // Every failure returns null rather than the partial list, so the listener
                    // cannot tell how many commands succeeded.
                    return null;
                }
                catch (NoBleResponseException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: Waiting response exceeds time limit.");
                    return null;
                }
                catch (BleCommandNotLegalException e){
                    Log.e(TAG, "doInBackground: "+ e.getMessage() ); // log the error . No need to show to the user
                    return null;
                }
            }
            return bleResponseHelper;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            // The step is reported as current_step + 1 whether result holds replies or is null.
            bleTaskStepCompleteListener.onBleTaskStepComplete(task_index, current_step+1, result);
        }
    }


    /**
     * Byte counterpart of the list task with no reply checking, so a command counts as done once
     * it is written.
     */
    private class bleByteCommandsListStepTask extends AsyncTask<Void, Void, Void>
    {
        private ArrayList<BleCommand> bleCommands;
        private BleTaskStepCompleteListener bleTaskStepCompleteListener;
        private String task_index;
        private int current_step;

        public bleByteCommandsListStepTask(ArrayList<BleCommand> bleCommandList, BleTaskStepCompleteListener bleTaskStepCompleteListener,
                                       String task_index, int current_step)
        {
            this.bleCommands = bleCommandList;
            this.bleTaskStepCompleteListener = bleTaskStepCompleteListener;
            this.task_index = task_index;
            this.current_step = current_step;
        }


        @Override
        protected Void doInBackground(Void... params)
        {
            for (BleCommand command : bleCommands)
            {
                String commandStr = command.getCommand();

                try
                {
                    // Each command string is read as hex and converted to bytes before it is
                    // written.
                    byte[] bytes = DatatypeConverter.parseHexBinary(commandStr);
                    instructionByteApply(bytes,false);
                    Thread.sleep(command.getDelay());
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    // An interrupt skips the remaining commands, but onPostExecute still reports
                    // the step as complete.
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            bleTaskStepCompleteListener.onBleTaskStepComplete(task_index, current_step+1, null);
        }
    }

    /**
     * The command's delay serves here as the poll interval between acknowledgement checks, not as
     * a pause after sending.
     */
    public class IndividualBleCommandsAsyncTask extends AsyncTask<Void, Void, ArrayList<String>>
    {
        private BleCommand mBleCommand;
        private BleTaskStepCompleteListener mBleTaskStepCompleteListener;
        private String mTaskIndex;
        private int mCurrentStep;

        public IndividualBleCommandsAsyncTask(BleCommand bleCommand,BleTaskStepCompleteListener bleTaskStepCompleteListener, String taskIndex,int currentStep)
        {
            mBleCommand = bleCommand;
            mBleTaskStepCompleteListener =bleTaskStepCompleteListener;
            mTaskIndex = taskIndex;
            mCurrentStep = currentStep;
        }


        @Override
        protected ArrayList<String> doInBackground(Void... params)
        {
            ArrayList<String> bleResponseHelper = new ArrayList<String>();
            // An empty command gives no packets, so the loop is skipped and an empty list is
            // returned.
            List<byte[]> packetList = getPacketList(mBleCommand.getCommand());

            for (byte[] packet : packetList)
            {
                int j = 0;
                // Cleared for each packet so that the previous packet's acknowledgement cannot
                // satisfy this one.
                callback.resetBleResponse();
                try
                {
                    instructionByteApply(packet, true);
                    // The check runs before each sleep: at most 50 sleeps, and the 51st failed
                    // check throws.
                    while (!hasReceivedResponse())
                    {
                        j++;
                        if (j > BleInstructions.RESPONSE_CHECKING_LIMIT)
                            throw new NoBleResponseException("failed command: " + mBleCommand.getCommand() + ";tried times: " + j);

                        Thread.sleep(mBleCommand.getDelay());
                    }
                    // Reassigned for each packet, so the result holds only the replies collected
                    // for the last packet.
                    bleResponseHelper = callback.getBleResponse();
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    return null;
                }
                catch (NoBleResponseException e)
                {
                    e.printStackTrace();
                    Log.e(TAG, "doInBackground: Waiting response exceeds time limit.");
                    return null;
                }
            }
            return bleResponseHelper;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result)
        {
            mBleTaskStepCompleteListener.onBleTaskStepComplete(mTaskIndex, mCurrentStep+1, result);
        }
    }

    /**
     * True once any reply equals ok+gotit, ignoring case. Because matches() needs the whole
     * string, a reply with extra text around it does not count.
     */
    private boolean hasReceivedResponse()
    {
        if (callback.getBleResponse().isEmpty())
        {
            return false;
        }
        else
        {
            for (String response : callback.getBleResponse())
            {
                if (response.toLowerCase().matches("^ok\\+gotit"))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private List<byte[]> getPacketList(String command)
    {
        byte [] byte_arr = command.getBytes(StandardCharsets.UTF_8);
        List<byte[]> packetList = new ArrayList<byte[]>();
        // Float division rounded up gives the packet count. For example, 45 bytes give ceil(45/19)
        // = 3 packets covering bytes 0–18, 19–37 and 38–44, while exactly 38 bytes give two full
        // packets.
        int number_of_packet = (int) Math.ceil((float)byte_arr.length/(float)19);
        int i=0;
        int middle=0;
        while(i < number_of_packet)
        {
            int offset;
            // The last packet runs from middle to the end, so it can be shorter than 19 bytes but
            // is never empty when the length is positive.
            if(i == number_of_packet-1) // the last packet
            {
                offset = byte_arr.length;
                byte[] packet = Arrays.copyOfRange(byte_arr,middle,offset);
                packetList.add(packet);

            }
            else {
                offset = middle + 19; // number 19 just reserve one space for txRX communication signature
                byte[] packet = Arrays.copyOfRange(byte_arr,middle,offset);
                packetList.add(packet);
                middle = middle + 19;
            }
            i++;
        }

        return packetList;
    }

    /**
     * Returns the first reply, in list order, that matches the whole pattern, or null when none
     * does or the list is empty.
     */
    public String findAMatchInList(ArrayList<String> responseList, String responsePattern )
    {
        for (String response : responseList)
        {
            if (response.matches(responsePattern)) return response;
        }
        return null;
    }






}
