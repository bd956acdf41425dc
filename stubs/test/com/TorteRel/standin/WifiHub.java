// Test stand-in: a Wi-Fi hub (HUB-…) in range of the phone, set up over Bluetooth LE: it lists the Wi-Fi networks it
// sees and keeps the network name and password the phone sends it.
package com.TorteRel.standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers {@code SCANXXXXXXXXXXXXXXXX} with its networks, one {@code <WiFi>ssid:[signal]</WiFi>} each, then
 * {@code WiFi:End}; takes the {@code WFC->>ssid<<->>pwd<<-WFC} text in the packets it comes in, answering each
 * {@code OK+GotIt}, and keeps the name and password once the text is whole; of a packet it keeps the first 20 bytes,
 * all its serial link carries. Other writes get the AT grammar.
 */
public class WifiHub extends BlePeripheral {
    private static final Pattern CREDENTIALS = Pattern.compile("WFC->>(.*)<<->>(.*)<<-WFC", Pattern.DOTALL);

    /** The networks the hub sees, by name, with their signal in dBm. */
    public final Map<String, Integer> networks = new LinkedHashMap<>();
    public String ssid, password;
    private final ByteArrayOutputStream packets = new ByteArrayOutputStream();

    public WifiHub(String name, String address) {
        super(name, address);
    }

    @Override
    protected byte[] answer(byte[] written) {
        if (packets.size() == 0 && !new String(written, StandardCharsets.UTF_8).startsWith("WFC->>")) return super.answer(written);
        packets.write(written, 0, Math.min(written.length, 20));
        Matcher m = CREDENTIALS.matcher(new String(packets.toByteArray(), StandardCharsets.UTF_8));
        if (m.matches()) {
            ssid = m.group(1);
            password = m.group(2);
            packets.reset();
        }
        return "OK+GotIt".getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected String answer(String command) {
        if (!command.equals("SCANXXXXXXXXXXXXXXXX")) return super.answer(command);
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Integer> network : networks.entrySet()) {
            list.append("<WiFi>").append(network.getKey()).append(":[").append(network.getValue()).append("]</WiFi>");
        }
        return list.append("WiFi:End").toString();
    }
}
