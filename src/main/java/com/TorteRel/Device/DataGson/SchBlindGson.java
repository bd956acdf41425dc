/*
 * Holds a type string and a single command of channel and description, all set once in the
 * constructor and exposed by no accessor.
 */
package com.TorteRel.Device.DataGson;

public class SchBlindGson {
	private String type;
	private SchCommand command;

	public SchBlindGson(String t, int ch,  String des){
		 type = t;
		 command = new SchCommand(ch, des);
	}

	static class SchCommand{
		private int channel;
		private String description;

		public SchCommand(int ch, String des){
			channel = ch;
			description = des;
		}
	}
}
