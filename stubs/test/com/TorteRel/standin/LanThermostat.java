// Test stand-in: a thermostat on the local network (an SMT770 behind its Wi-Fi module). It is found by network
// service discovery through Robolectric's NsdManager shadow and answers the app's Modbus-over-HTTP requests
// (form fields cmd/addr/val, reply {"status":…,"val":…}) from the registers it keeps.
package com.TorteRel.standin;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Registers by Modbus address: coils 4 (cooling) and 5 (heating); holding registers 40002 (mode: 0 off, 2 heat,
 * 3 cool, 4 auto), 40003 (fan: 0 auto, 1 on), 40015 (set point, raw), 40029 (display unit), 40354 and 40355 (room
 * temperature in tenths of °C and °F, plus 400). Reads (cmd 1, 3) answer the register, writes (cmd 6) store the
 * value; an address it lacks answers status -3, another cmd -4, and everything -1 while its bus is down.
 */
public class LanThermostat {
    /** Where it listens: the placeholder host the hosts file points at an address of this machine. */
    public static final String HOST = "thermostat.example";
    public static final String SERVICE_TYPE = "_http._tcp.";

    public final Map<Integer, Integer> registers = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    public volatile boolean busDown;
    /** The requests it has answered. */
    public volatile int asked;
    private final String mName;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** The listeners already answered, by this thermostat or an earlier one: each gets one answer. */
    private static final Set<Object> ANSWERED = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());
    private boolean mOnline;

    /** Joins the network under the service name given, heating to 22 °C in a 21.5 °C room, fan auto, unit °C. */
    public LanThermostat(String name) {
        mName = name;
        registers.put(4, 0);
        registers.put(5, 1);
        registers.put(40002, 2);
        registers.put(40003, 0);
        registers.put(40015, 64);
        registers.put(40029, 1);
        setRoom(21.5);
        HttpHost.handle(HOST, "/", this::answer);
        mOnline = true;
        mHandler.post(this::announce);
    }

    public void setRoom(double celsius) {
        registers.put(40354, (int) Math.round(celsius * 10) + 400);
        registers.put(40355, (int) Math.round((celsius * 9 / 5 + 32) * 10) + 400);
    }

    /** Leaves the network: no more discovery answers, and its address no longer takes connections. */
    public void leave() {
        mOnline = false;
        HttpHost.close(HOST);
    }

    /** Every 50 ms: shows itself to each discovery of its type, and resolves each resolve asked for it. */
    private void announce() {
        if (!mOnline) return;
        ShadowNsdManager nsd = shadowOf((NsdManager) RuntimeEnvironment.getApplication().getSystemService(Context.NSD_SERVICE));
        List<NsdManager.DiscoveryListener> discoveries = nsd.getDiscoveryListeners(SERVICE_TYPE);
        for (NsdManager.DiscoveryListener listener : discoveries == null ? Collections.<NsdManager.DiscoveryListener>emptyList() : discoveries) {
            // Because ANSWERED is shared by every instance, a listener that has already heard from
            // one thermostat is never told of a second one. Android's own discovery reports each
            // matching service it finds to the same listener.
            if (ANSWERED.add(listener)) listener.onServiceFound(info());
        }
        List<NsdManager.ResolveListener> resolves = nsd.getResolveListeners(info());
        for (NsdManager.ResolveListener listener : resolves == null ? Collections.<NsdManager.ResolveListener>emptyList() : resolves) {
            if (ANSWERED.add(listener)) {
                NsdServiceInfo resolved = info();
                try {
                    resolved.setHost(InetAddress.getByName(HOST));
                } catch (UnknownHostException e) {
                    throw new IllegalStateException(e);
                }
                resolved.setPort(80);
                listener.onServiceResolved(resolved);
            }
        }
        mHandler.postDelayed(this::announce, 50);
    }

    private NsdServiceInfo info() {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(mName);
        info.setServiceType(SERVICE_TYPE);
        return info;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = HttpHost.form(exchange);
        int cmd = Integer.parseInt(form.getOrDefault("cmd", "0"));
        int addr = Integer.parseInt(form.getOrDefault("addr", "0"));
        String reply;
        if (busDown) {
            reply = "{\"status\":-1,\"val\":\"0\"}";
        } else if (cmd != 1 && cmd != 3 && cmd != 6) {
            reply = "{\"status\":-4,\"val\":\"0\"}";
        } else if (!registers.containsKey(addr) || (cmd == 1) != (addr < 40001)) {
            reply = "{\"status\":-3,\"val\":\"0\"}";
        } else {
            if (cmd == 6) registers.put(addr, Integer.parseInt(form.get("val")));
            reply = "{\"status\":0,\"val\":\"" + registers.get(addr) + "\"}";
        }
        asked++;
        HttpHost.reply(exchange, 200, reply);
    }
}
