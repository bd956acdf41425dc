package com.TorteRel.Device.WeatherHideTests;

import android.app.Activity;

/**
 * Test screen for the MQTT link (ZoneCreationActivity.cognitoTest opens it); it shows nothing of its own. Its class
 * name is also a log tag.
 */
public class mqttTest2 extends Activity {
}
