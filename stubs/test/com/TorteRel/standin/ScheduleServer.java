// Test stand-in: the schedule server behind Device.getScheduleServUri() (https://api.example/service/schedule/create.php).
package com.TorteRel.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Takes the app's schedule posts (form fields id, device, command, days, time, state) and keeps each schedule by
 * its id: state "on"/"off" stores it, "delete" removes it. A post missing a field is refused (400), and so is the
 * delete of an id it does not hold (404).
 */
public class ScheduleServer {
    static final String[] FIELDS = {"id", "device", "command", "days", "time", "state"};

    /** The schedules held, by id: the fields last sent for it. */
    public static final Map<String, Map<String, String>> schedules = new ConcurrentHashMap<>();

    public static void start() {
        schedules.clear();
        HttpHost.handle("api.example", "/service/schedule/create.php", exchange -> {
            Map<String, String> form = HttpHost.form(exchange);
            for (String field : FIELDS) {
                if (!form.containsKey(field)) {
                    HttpHost.reply(exchange, 400, "missing " + field);
                    return;
                }
            }
            if (!form.get("state").equals("delete")) {
                schedules.put(form.get("id"), form);
                HttpHost.reply(exchange, 200, "saved " + form.get("id"));
            } else if (schedules.remove(form.get("id")) != null) {
                HttpHost.reply(exchange, 200, "deleted " + form.get("id"));
            } else {
                HttpHost.reply(exchange, 404, "no schedule " + form.get("id"));
            }
        });
    }
}
