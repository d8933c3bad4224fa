package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The {@code ZalneLiaGWTAdapter} exposes a limited GWT friendly API to the
 * JavaScript implementation, converting return types back into {@link JSONObject}s
 *
 * The {@link #connect(String)} method must be called to export a Java static
 * method back to the JavaScript runtime, which will use it to invoke
 * {@link ZalneLiaGWTUpdateListener}s when updates are received.
 */
public class ZalneLiaGWTAdapter {
    /**
     * Listeners by topic. Static, so every adapter instance shares it, as they share the page's
     * hub. Unsubscribing drops a topic's listeners.
     */
    private static Map<String, List<ZalneLiaGWTUpdateListener>> listeners = new HashMap<String, List<ZalneLiaGWTUpdateListener>>();
    private final ZalneLiaBridge bridge;

    /**
     * Called from JavaScript once connect has exported it. The raw update is wrapped once, and the
     * same JSONObject goes to every listener of the topic.
     */
    public static void onUpdate(final String topic, final JavaScriptObject update) {
        final JSONObject jsonUpdate = new JSONObject(update);

        // A null listener passed to subscribe would cause a NullPointerException here.
        for(final ZalneLiaGWTUpdateListener listener : listeners.getOrDefault(topic, Collections.emptyList())) {
            listener.onUpdate(topic, jsonUpdate);
        }
    }

    /**
     * Creates the JavaScript hub right away, before connect is called.
     */
    public ZalneLiaGWTAdapter() {
        this(new ZalneLiaGWTBridge());
    }

    public ZalneLiaGWTAdapter(final FailoverParameters failoverParameters) {
        this(new ZalneLiaGWTBridge(), failoverParameters);
    }

    /**
     * Package-private so tests can inject a stub bridge.
     */
    ZalneLiaGWTAdapter(final ZalneLiaBridge bridge) {
        this.bridge = bridge;
        bridge.createZalneLia();
    }

    /**
     * A null failoverParameters throws before any hub is created.
     */
    ZalneLiaGWTAdapter(final ZalneLiaBridge bridge, final FailoverParameters failoverParameters) {
        this.bridge = bridge;
        bridge.createZalneLiaWithFailover(failoverParameters.getJavaScriptObject());
    }

    /**
     * Connects to ZalneLia at the specified URL.
     * @param url URL to connect to
     */
    public void connect(final String url) {
        // The callback is exported first so that it is in place before the connection can deliver
        // updates.
        bridge.exportStaticOnUpdateMethod();
        bridge.connectHub(url);
    }

    /**
     * Subscribes to the specified topic. A listener is added to the internal
     * map and will be notified in the {@link #onUpdate(String, JavaScriptObject)} static
     * method when updates for the topic are received.
     *
     * @param topic Topic to subscribe to
     * @param listener listener to update with notifications
     */
    public void subscribe(final String topic, final ZalneLiaGWTUpdateListener listener) {
        // The listener is registered before the subscribe call, so it is ready before any update
        // for the topic is sent.
        addListener(topic, listener);
        bridge.subscribe(topic);
    }

    /**
     * Subscribes to the specified topics. A listener is added to the internal
     * map and will be notified in the {@link #onUpdate(String, JavaScriptObject)} static
     * method when updates for any of the topics are received.
     *
     * @param topics Topics to subscribe to
     * @param listener listener to update with notifications
     */
    public void subscribe(final String[] topics, final ZalneLiaGWTUpdateListener listener) {
        for(final String topic : topics) {
            addListener(topic, listener);
        }
        bridge.subscribe(JavaScriptUtils.toArray(topics));
    }

    /**
     * Unsubscribes from the given topic.
     * @param topic the topic to unsubscribe from
     */
    public void unsubscribe(final String topic) {
        listeners.remove(topic);
        bridge.unsubscribeHub(topic);
    }

    /**
     * Unsubscribes from the given topics.
     * @param topics the topics to unsubscribe from
     */
    public void unsubscribe(final String topics[]) {
        for(final String topic : topics) {
            listeners.remove(topic);
        }
        bridge.unsubscribeHub(JavaScriptUtils.toArray(topics));
    }

    /**
     * Publishes data to a given topic.
     * @param topic topic to publish data to
     * @param jsonObject data to publish
     */
    public void publish(final String topic, final JSONObject jsonObject) {
        // The payload is sent as JSON text produced by JSONObject.toString.
        bridge.publish(topic, jsonObject.toString());
    }

    /**
     * Disconnects from the server.
     */
    public void disconnect() {
        bridge.disconnectHub();
    }

    private void addListener(final String topic, final ZalneLiaGWTUpdateListener listener) {
        if(!listeners.containsKey(topic)) {
            listeners.put(topic, new ArrayList<ZalneLiaGWTUpdateListener>());
        }
        listeners.get(topic).add(listener);
    }
}
