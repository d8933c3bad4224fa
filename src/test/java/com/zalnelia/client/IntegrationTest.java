package com.zalnelia.client;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.junit.client.GWTTestCase;

import java.util.ArrayList;
import java.util.List;

public class IntegrationTest extends GWTTestCase {
    private static final List<String> SERVERS = new ArrayList<String>() {{
        add("http://push1.relay.example/");
        add("http://push2.relay.example/");
        add("http://push3.relay.example/");
    }};
    private static final long WAIT_TIMEOUT = 10000;
    private static final long WAIT_INTERVAL = 500;

    public void testSimpleConnect() throws Exception {
        final List<JSONObject> updates = new ArrayList<JSONObject>();

        final ZalneLiaGWTAdapter hub = new ZalneLiaGWTAdapter();
        hub.connect("http://localhost:7979/");
        hub.subscribe("BA", new ZalneLiaGWTUpdateListener() {
            public void onUpdate(String topic, JSONObject update) {
                updates.add(update);
            }
        });

        // Waits for two updates or for WAIT_TIMEOUT, whichever comes first. If it times out, the
        // list can be empty and get(0) throws.
        waitForCount(updates, 2);
        hub.unsubscribe("BA");
        hub.disconnect();

        assertEquals("0.0", updates.get(0).get("LastPrice"));
    }

    /**
     * Polls every 500 ms for up to 10 s. An interrupt is swallowed and polling carries on. On
     * timeout it returns quietly, without failing.
     */
    private static void waitForCount(final List<JSONObject> updates, final int count) {
        final long timeout = System.currentTimeMillis() + WAIT_TIMEOUT;
        while(System.currentTimeMillis() < timeout && updates.size() < count) {
            try {
                Thread.sleep(WAIT_INTERVAL);
            }
            catch (final InterruptedException consumed) {
            }
        }
    }

    @Override
    public String getModuleName() {
        return "com.zalnelia.ZalneLiaGWTAdapter";
    }
}
