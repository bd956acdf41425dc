/*
 * Loads a multi-channel blind's stored settings into five name fields and five switches, then
 * writes back to DeviceDB whenever a switch flips. onCreate reads the Zone, Device and
 * BlindMultiChannel extras and swaps the blind for one rebuilt from its database row. It then
 * fills each field and switch from that row, and only after that attaches the listeners. Each
 * listener opens the shared deviceDB, saves its channel's on or off value together with the text
 * now in its name field, and closes it again. A name edit by itself is never stored; it reaches
 * the database only with the next toggle of that channel's switch.
 */
package com.TorteRel.Device.Blind;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.TorteRel.Device.Device;
import com.TorteRel.R;
import com.TorteRel.Zone;
import com.torvoto.db.DeviceDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for a multi-channel blind. Each of the five channels has a name field and an
 * always-on switch, both loaded from the stored row of the BlindMultiChannel passed in the intent.
 * Toggling a switch writes that channel's state and current name to DeviceDB.
 */
public class BlindSettingsActivity extends Activity {
    Zone zone;
    Device selected_device;
    ImageView screenLogoId;
    EditText inputChannel1, inputChannel2, inputChannel3, inputChannel4, inputChannel5;

    /**
     * Replaced in onCreate by a copy rebuilt from DeviceDB; the listeners read its device id each
     * time they save.
     */
    BlindMultiChannel selected_blindMC;
    private Context mContext = this;
    private List<Device> devicess = new ArrayList<>();

    public static String inputChannel1Name = "Channel 1";
    public static String inputChannel2Name = "Channel 2";
    public static String inputChannel3Name = "Channel 3";
    public static String inputChannel4Name = "Channel 4";
    public static String inputChannel5Name = "Channel 5";

    /**
     * Built during field initialization, where mContext, declared above, already refers to this
     * activity. One instance is shared by onCreate and all five listeners, and each of them opens
     * and closes it around a single call.
     */
    public DeviceDB deviceDB = new DeviceDB(mContext);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_blind_settings);

        zone = (Zone) getIntent().getSerializableExtra("Zone");
        selected_device = (Device) getIntent().getSerializableExtra("Device");
        selected_blindMC = (BlindMultiChannel) getIntent().getSerializableExtra("selected_blindMC");
        // Shown as stored: the blind's screen passes the copy it was opened with, older than what
        // this screen saves.
        deviceDB.open();
        // Looks up the row by the passed blind's device id and wraps it with the same blind id, so
        // from the passed copy only these two ids are used. The open and close here bracket just
        // this one read.
        selected_blindMC = new BlindMultiChannel(selected_blindMC.getId(), deviceDB.getDevice(selected_blindMC.getDeviceID()));
        deviceDB.close();
        selected_device = Device.toChildrenType(selected_device);

        getIntent().getExtras();

        Log.d("device id", selected_blindMC.getName());

        TextView blind_title = (TextView) findViewById(R.id.blind_title);
        Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");
        blind_title.setTypeface(custom_font);

        //Channel 1
        inputChannel1 = (EditText) findViewById(R.id.inputChannel1);
        final Switch alwaysOnChannel1 = (Switch) findViewById(R.id.switchBtnChannel1);

        //Channel 2
        inputChannel2 = (EditText) findViewById(R.id.inputChannel2);
        final Switch alwaysOnChannel2 = (Switch) findViewById(R.id.switchBtnChannel2);

        //Channel 3
        inputChannel3 = (EditText) findViewById(R.id.inputChannel3);
        final Switch alwaysOnChannel3 = (Switch) findViewById(R.id.switchBtnChannel3);

        //Channel 4
        inputChannel4 = (EditText) findViewById(R.id.inputChannel4);
        final Switch alwaysOnChannel4 = (Switch) findViewById(R.id.switchBtnChannel4);

        //Channel 5
        inputChannel5 = (EditText) findViewById(R.id.inputChannel5);
        final Switch alwaysOnChannel5 = (Switch) findViewById(R.id.switchBtnChannel5);

        /**
         * Update Values of Multi Channel Blinds
         *
         */
        if (selected_blindMC.getChannel1_name() != null || selected_blindMC.getChannel1_name() == "Channel 1") {
            // Only a non-null stored name replaces the field's text: when the name is null,
            // comparing null with the literal is also false, so the field keeps whatever text the
            // layout gives it. Channels 2 to 5 below follow the same rule.
            inputChannel1.setText(selected_blindMC.getChannel1_name());
        }
        // A stored flag of exactly 1 checks the switch; any other value, 0 included, leaves it
        // unchecked.
        if (selected_blindMC.getIsChannel1() == 1) {
            alwaysOnChannel1.setChecked(true);
        } else {
            alwaysOnChannel1.setChecked(false);
        }

        if (selected_blindMC.getChannel2_name() != null || selected_blindMC.getChannel2_name() == "Channel 2") {
            inputChannel2.setText(selected_blindMC.getChannel2_name());
        }
        if (selected_blindMC.getIsChannel2() == 1) {
            alwaysOnChannel2.setChecked(true);
        } else {
            alwaysOnChannel2.setChecked(false);
        }

        if (selected_blindMC.getChannel3_name() != null || selected_blindMC.getChannel3_name() == "Channel 3") {
            inputChannel3.setText(selected_blindMC.getChannel3_name());
        }
        if (selected_blindMC.getIsChannel3() == 1) {
            alwaysOnChannel3.setChecked(true);
        } else {
            alwaysOnChannel3.setChecked(false);
        }

        if (selected_blindMC.getChannel4_name() != null || selected_blindMC.getChannel4_name() == "Channel 4") {
            inputChannel4.setText(selected_blindMC.getChannel4_name());
        }
        if (selected_blindMC.getIsChannel4() == 1) {
            alwaysOnChannel4.setChecked(true);
        } else {
            alwaysOnChannel4.setChecked(false);
        }

        if (selected_blindMC.getChannel5_name() != null || selected_blindMC.getChannel5_name() == "Channel 5") {
            inputChannel5.setText(selected_blindMC.getChannel5_name());
        }
        // All these setChecked calls run before any listener is attached below, so filling the
        // screen writes nothing to DeviceDB.
        if (selected_blindMC.getIsChannel5() == 1) {
            alwaysOnChannel5.setChecked(true);
        } else {
            alwaysOnChannel5.setChecked(false);
        }

        // On Check Listener
        alwaysOnChannel1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked decides whether 1 or 0 is written for this channel. The name written
                // is the field's text at the moment of the toggle, so an edited name is saved
                // here, and an empty field saves an empty string. The last argument is the
                // switch's layout id name, which together with the field read is what differs from
                // one listener to the next.
                if (isChecked) {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1, inputChannel1.getText().toString(), "switchBtnChannel1");
                    deviceDB.close();
                } else {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0, inputChannel1.getText().toString(), "switchBtnChannel1");
                    deviceDB.close();
                }
            }
        });

        // Channels 2 to 5 repeat the channel 1 listener line for line, each pairing its own field
        // with its own switch id string, so a change to one listener has to be made in all five to
        // keep them alike.
        alwaysOnChannel2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1, inputChannel2.getText().toString(), "switchBtnChannel2");
                    deviceDB.close();
                } else {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0, inputChannel2.getText().toString(), "switchBtnChannel2");
                    deviceDB.close();
                }
            }
        });
        alwaysOnChannel3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1, inputChannel3.getText().toString(), "switchBtnChannel3");
                    deviceDB.close();
                } else {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0, inputChannel3.getText().toString(), "switchBtnChannel3");
                    deviceDB.close();
                }
            }
        });

        alwaysOnChannel4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1, inputChannel4.getText().toString(), "switchBtnChannel4");
                    deviceDB.close();
                } else {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0, inputChannel4.getText().toString(), "switchBtnChannel4");
                    deviceDB.close();
                }
            }
        });

        alwaysOnChannel5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 1, inputChannel5.getText().toString(), "switchBtnChannel5");
                    deviceDB.close();
                } else {
                    deviceDB.open();
                    deviceDB.updateDeviceChannelName(selected_blindMC.getDeviceID(), 0, inputChannel5.getText().toString(), "switchBtnChannel5");
                    deviceDB.close();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
