/*
 * Connects one hub adapter to the page's own server, which is also its only failover address, then
 * subscribes a listener that adds a label to the root panel for every update, and finally
 * publishes one object holding the send time.
 */
package com.zalnelia.example.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.json.client.JSONNumber;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.zalnelia.client.FailoverParameters;
import com.zalnelia.client.ZalneLiaGWTAdapter;
import com.zalnelia.client.ZalneLiaGWTUpdateListener;

import java.util.Collections;

/**
 * Connects to the server that served the page, writes each update on topic EXAMPLE into the page
 * and publishes one update to that topic.
 */
public class Example implements EntryPoint {
    private static final String TOPIC = "EXAMPLE";

    public void onModuleLoad() {
        final String server = Window.Location.getProtocol() + "//" + Window.Location.getHost() + "/";
        final FailoverParameters failoverParameters = new FailoverParameters(Collections.singletonList(server));

        final ZalneLiaGWTAdapter hub = new ZalneLiaGWTAdapter(failoverParameters);
        hub.connect(server);
        hub.subscribe(TOPIC, new ZalneLiaGWTUpdateListener() {
            public void onUpdate(final String topic, final JSONObject update) {
                // The label shows the update as its JSON text, for example EXAMPLE:
                // {"sentAt":...}.
                RootPanel.get().add(new Label(topic + ": " + update));
            }
        });

        final JSONObject update = new JSONObject();
        // The client clock in milliseconds, stored as a JSON number under the key sentAt.
        update.put("sentAt", new JSONNumber(System.currentTimeMillis()));
        hub.publish(TOPIC, update);
    }
}
