/*
 * Runs an end-to-end check against a hub at localhost:7979. A listener on topic BA collects each
 * update, two JSON updates are published, and a repeating timer polls the list until both have
 * arrived. The completion callback then unsubscribes, disconnects and checks the first price
 * before ending the asynchronous test.
 */
package com.zalnelia.client;

import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.junit.client.GWTTestCase;
import com.google.gwt.user.client.Timer;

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
        // Updates are appended in arrival order, which the check on index 0 relies on.
        hub.subscribe("BA", new ZalneLiaGWTUpdateListener() {
            public void onUpdate(String topic, JSONObject update) {
                updates.add(update);
            }
        });
        final JSONObject first = new JSONObject();
        first.put("LastPrice", new JSONString("0.0"));
        hub.publish("BA", first);
        final JSONObject second = new JSONObject();
        second.put("LastPrice", new JSONString("0.5"));
        hub.publish("BA", second);

        // Waits for two updates; after WAIT_TIMEOUT the test fails.
        waitForCount(updates, 2, new Runnable() {
            public void run() {
                hub.unsubscribe("BA");
                hub.disconnect();

                // Expects the update from the first publish, with the price held as a JSON string.
                assertEquals("0.0", updates.get(0).get("LastPrice").isString().stringValue());
                finishTest();
            }
        });
    }

    /**
     * Checks every 500 ms until the list holds count updates, then runs then. The test fails
     * when that takes longer than 10 s.
     */
    private void waitForCount(final List<JSONObject> updates, final int count, final Runnable then) {
        // Switches the test to asynchronous mode, so it passes only once finishTest is called.
        delayTestFinish((int) WAIT_TIMEOUT);
        new Timer() {
            @Override
            public void run() {
                if (updates.size() >= count) {
                    // Cancelling first stops the timer, so then runs only once even if more
                    // updates arrive.
                    cancel();
                    then.run();
                }
            }
        }.scheduleRepeating((int) WAIT_INTERVAL);
    }

    @Override
    public String getModuleName() {
        return "com.zalnelia.ZalneLiaGWTAdapter";
    }
}
