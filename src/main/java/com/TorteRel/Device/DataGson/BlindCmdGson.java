/*
 * Builds a nested blind-command object in fluent style: the constructor fills the device fields,
 * setCommand creates a Command with a fixed-size slot array, and each appendCmdList call fills the
 * next slot with a delay, command and reply triple. setCommand must come first; appends made
 * before it are only logged.
 */
package com.TorteRel.Device.DataGson;

import android.util.Log;

public class BlindCmdGson {
	private String mac;
	private String name;
	private String type;
	private String make;
	private int channels;
	private Command command;

	public BlindCmdGson(String m, String n, String t, String ma, int ch){
		mac = m;
		name = n;
		type = t;
		make = ma;
		channels = ch;
		command = null;
	}

	public BlindCmdGson setCommand(int channel, String des, int cmdCount){
		command = new Command(channel, des, cmdCount);
		return this;
	}

	public BlindCmdGson appendCmdList(double dly, String cmd, String rpl){
		if(command != null) {
			command.appendCmdList(dly, cmd, rpl);
			Log.d("BlidCmdGson", "appendCmdList : " +dly+cmd+rpl);
		}else
			Log.e("BlindCmdGson", "appendCmdList : command null, check if setCommand() is called.");
		return this;
	}

	static class Command{
		private int channel;
		private String description;
		private Cmd[] cmdList;
		/**
		 * Next free slot in cmdList; transient keeps it out of the serialized output.
		 */
		private transient int cmdIndex;

		public Command(int ch,  String des, int cmdCount){
			channel = ch;
			description = des;
			cmdList = new Cmd[cmdCount];
			cmdIndex = 0;
		}

		public Command appendCmdList(double dly, String cmd, String rpl){
			// Appends past capacity are dropped silently: with cmdCount 2, the third call changes
			// nothing, and slots never filled stay null.
			if(cmdIndex < cmdList.length) {
				cmdList[cmdIndex] = new Cmd(dly, cmd, rpl);
				cmdIndex++;
			}
			return  this;
		}

		static class Cmd{
			private double dly;
			private String cmd;
			private String rpl;

			public Cmd(double d, String c,  String r){
				dly = d;
				cmd = c;
				rpl = r;
			}
		}
	}
}
