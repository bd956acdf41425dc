/*
 * Builds Modbus RTU "write multiple registers" frames as hex strings with the CRC appended. It
 * also builds the cmd/addr/val parameter maps used for single reads and writes. Each instance
 * keeps one slave address for every frame it builds. The crc field is overwritten on each
 * multiRegWrite call. The static helpers add 40001 to register addresses but pass coil addresses
 * through unchanged.
 */
package com.torvoto.commands.ModbusHexCmd;

import android.util.Log;

import java.util.HashMap;

/**
 * MODBUS_RTU serial protocol
 * This class will
 *      1. build the modbus_rtu protocol command.  -> string of hex
 */
public class ModbusCmdConverter {
    private final static String TAG="ModbusCmdConverter";
    private final static int MULTIPLE_REG_WRITE = 0x10;

    private int slave_address;

    private int crc;

    public ModbusCmdConverter(int address) {
        this.slave_address = address;
    }
    /**
     * Builds the frame fields in this order: address (2 hex chars), function 10 (2), start
     * register (4), register count (4), byte count (2), then each value as 2 chars. For example,
     * address 1, startReg 0, numbReg 1 and values {0,5} give "01" "10" "0000" "0001" "02" "0005",
     * followed by 4 CRC chars. A values array of the wrong length logs an error and returns "".
     */
    public String multiRegWrite(int startReg, int numbReg, int[] values){


        if(!checkValuesLength(numbReg, values)){
            Log.e(TAG, "multiRegWrite: values should be number of registers times 2: " +
                    "numbReg: " + numbReg + "; valuesLength: " + values.length);
            return "";
        }
        String s;


        //build the command string
        s = hexSlaveAddress() + hexFunctionCode(MULTIPLE_REG_WRITE)
                + hexDataAddr(startReg) + hexNumbOfRegisters(numbReg)
                + hexNumbOfDataBytes(numbReg) + hexValues(values);

        //now build the crc code
        byte[] bs = DatatypeConverter.parseHexBinary(s);
        // The CRC must run over raw frame bytes, not text. Each value, the address and the
        // function code must lie in 0..255. A wider value adds hex chars and shifts the frame, and
        // an odd total length makes parseHexBinary throw.
        crc = ModRTU_CRC(bs, bs.length);
        // ModRTU_CRC has already swapped the CRC bytes, so the low byte comes first in the text,
        // as Modbus RTU sends it.
        return s+intTo4HexChar(crc);
    }

    private boolean checkValuesLength(int numbReg, int[] values) {
        // Each 16-bit register is supplied as two one-byte values. For example, 3 registers need 6
        // entries.
        return values.length == numbReg * 2;
    }


    /**
     * These are the standard Modbus function codes: 0x01 reads coils, 0x03 reads holding registers
     * and 0x06 writes one register.
     */
    public abstract static class CMD{
        public final static int SingleReadCoil = 0x01;
        public final static int SingleRead = 0x03;
        public final static int SingleWrite =0x06;
    }
    public abstract static class WebReqKeys {
        public final static String CMD = "cmd";
        public final static String ADDR = "addr";
        public final static String VAL = "val";
    }
    /**
     * Always adds RegOffset, whatever cmd is. For example, cmd 6, addr ThermostatMode (1) and val
     * 2 give cmd "6", addr "40002" and val "2".
     */
    public static HashMap<String,String> generatePostPara(int cmd, int addr, int val){
        HashMap<String,String> map = new HashMap<>();
        map.put(WebReqKeys.CMD, ""+cmd);
        map.put(WebReqKeys.ADDR, ""+(addr+SMT_ADDR.RegOffset));
        map.put(WebReqKeys.VAL, ""+val);
        return map;
    }
    /**
     * Only SingleRead and SingleReadCoil fill the map; any other cmd returns an empty map. Coil
     * addresses get no offset, so HeatingCoil (5) stays "5", while a register read of 1 becomes
     * "40002".
     */
    public static HashMap<String,String> generatePostPara(int cmd, int addr){
        HashMap<String,String> map = new HashMap<>();
        switch(cmd){
            case CMD.SingleRead:
                map.put(WebReqKeys.CMD, ""+cmd);
                map.put(WebReqKeys.ADDR, ""+(addr+SMT_ADDR.RegOffset));
                break;
            case CMD.SingleReadCoil:
                map.put(WebReqKeys.CMD, ""+cmd);
                map.put(WebReqKeys.ADDR, ""+(addr));
                break;
        }
        return map;
    }
    public abstract static class SMT_ADDR {
        public final static int RegOffset = 40001;
        public final static int ThermostatMode = 1;
        public final static int CurntTempCel = 353;
        public final static int CurntTempFra = 354;
        public final static int SingleTempSetManual = 14;
        public final static int FanMode = 2;
        public final static int HeatingCoil = 5;
        public final static int CoolingCoil = 4;

        public abstract static class TempSettingRange{
            public final static int CEL_MIN = 6;
            public final static int CEL_MAX = 35;
        }
        public abstract static class TstModeSet{
            public final static int Off = 0;
            public final static int HeatOnly = 2;
            public final static int CoolOnly = 3;
            public final static int AutoSeason = 4;
        }
        public abstract static class FanModeSet{
            public final static int Auto = 0;
            public final static int On = 1;
        }
    }

    private String hexSlaveAddress(){
        return intTo2HexChar(slave_address);
    }
    private String hexFunctionCode(int funcCode){
        return intTo2HexChar(funcCode);
    }
    private String hexDataAddr(int regAddr){
        return intTo4HexChar(regAddr);
    }
    private String hexNumbOfRegisters(int numbReg){
        return intTo4HexChar(numbReg);
    }
    private String hexNumbOfDataBytes(int numbReg){
        // The byte count is twice the register count. For example, 3 registers give 6, written as
        // "06".
        return intTo2HexChar((numbReg<<1));
    }
    private String hexValues(int[] values){
        String ans = "";
        for(int i=0; i<values.length;i++){
            ans += intTo2HexChar(values[i]);
        }
        return ans;
    }


    /**
     * Integer.toHexString gives lower-case text without padding, which parseHexBinary accepts. The
     * result pads only up to 2 chars: 0x7 becomes "07", but 0x100 gives 3 chars.
     */
    private String intTo2HexChar(int n){
        String ans = Integer.toHexString(n);
        if(ans.length()<2){
            ans = "0"+ans;
        }
        return ans;
    }
    private String intTo4HexChar(int n){
        String ans = Integer.toHexString(n);
        // Left-pads to 4 chars. For example, 0x1A gives "1a", which becomes "001a". Text already 4
        // or more chars long is left as it is.
        switch (ans.length()){
            case 3:
                ans = "0" + ans;
                break;
            case 2:
                ans = "00" + ans;
                break;
            case 1:
                ans = "000" + ans;
                break;
        }
        return ans;
    }

    /**
     * Computes CRC-16/MODBUS: it starts at 0xFFFF, XORs each byte into the low end and shifts 8
     * times, applying the reflected polynomial 0xA001 whenever a 1 bit is shifted out. len lets
     * the caller limit how many bytes count.
     */
    private static int ModRTU_CRC(byte[] msg,int len) {
        int crc = 0xFFFF;
        int i, j;
        for ( i = 0; i < len; i++) {
            crc = crc ^ (msg[i] & 0x00FF);
            for (j = 0; j < 8; j++) {
                if ((crc & 0x0001) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                } else {
                    crc = crc >> 1;
                }
            }
        }
        // Swaps the two CRC bytes so the low byte prints first. For example, 0x1234 becomes
        // 0x3412, which prints as "3412".
        crc = ((crc & 0x00FF) << 8) + ((crc >> 8) & 0x00FF);
        return crc;
    }
}
