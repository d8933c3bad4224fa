/*
 * GWT tests of what ZalneLiaGWTAdapter hands to its bridge and of how its static listener map
 * dispatches updates. Each bridge test subclasses the no-op ZalneLiaBridgeAdapter, overrides one
 * bridge method with assertions, and drives the adapter through the package-private constructor
 * that takes a bridge. Those assertions run only when the adapter calls the overridden method, so
 * each test depends on that call being made. The listener map is static, so listeners registered
 * in one test remain for later tests in the same module unless their topics are unsubscribed.
 */
package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.junit.client.GWTTestCase;

import java.util.ArrayList;
import java.util.List;

public class ZalneLiaGWTAdapterTest extends GWTTestCase {
    /**
     * Double-brace initialisation: an anonymous ArrayList subclass whose instance initialiser adds
     * three servers in the order the tests later expect in serverList.
     */
    private static final List<String> SERVERS = new ArrayList<String>() {{
        add("http://push1.relay.example/");
        add("http://push2.relay.example/");
        add("http://push3.relay.example/");
    }};

    public void testDefaultArgumentsArePassedToZalneLia() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void createZalneLiaWithFailover(final JavaScriptObject config) {
                // config is the object FailoverParameters built, and each property is read back
                // under the same key its setter wrote.
                final String failoverAlgorithm = JavaScriptUtils.getString(config, "failoverAlgorithm");
                final String[] servers = JavaScriptUtils.toArray(JavaScriptUtils.getArray(config, "serverList"));
                // The long settings are read through getInt, which holds values as small as those
                // used here.
                final long initialReconnectDelayMillis = JavaScriptUtils.getInt(config, "initialReconnectDelayMillis");
                final long maxReconnectDelayMillis = JavaScriptUtils.getInt(config, "maxReconnectDelayMillis");
                final int maxReconnectAttempts = JavaScriptUtils.getInt(config, "maxReconnectAttempts");
                final boolean useExponentialBackOff = JavaScriptUtils.getBoolean(config, "useExponentialBackOff");
                final double backOffMultiplier = JavaScriptUtils.getDouble(config, "backOffMultiplier");

                // Order is kept from the Java list through toArray into JavaScript and back
                // through the reverse toArray.
                assertEquals("http://push1.relay.example/", servers[0]);
                assertEquals("http://push2.relay.example/", servers[1]);
                assertEquals("http://push3.relay.example/", servers[2]);

                assertEquals("ordered", failoverAlgorithm);

                // These are the defaults the FailoverParameters constructor writes through its
                // setters.
                assertEquals(1000, initialReconnectDelayMillis);
                assertEquals(-1, maxReconnectDelayMillis);
                assertEquals(-1, maxReconnectAttempts);
                assertEquals(false, useExponentialBackOff);
                // The constructor passes the int 1 to setBackOffMultiplier, which widens it to
                // 1.0.
                assertEquals(1.0, backOffMultiplier);
            }
        };

        final FailoverParameters failoverParams = new FailoverParameters(SERVERS);
        // The constructor calls createZalneLiaWithFailover at once, so the assertions above run
        // during this line. The adapter itself is not needed afterwards.
        new ZalneLiaGWTAdapter(bridge, failoverParams);
    }

    public void testReconnectArgumentsArePassedToZalneLia() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void createZalneLiaWithFailover(final JavaScriptObject config) {
                final long initialReconnectDelayMillis = JavaScriptUtils.getInt(config, "initialReconnectDelayMillis");
                final long maxReconnectDelayMillis = JavaScriptUtils.getInt(config, "maxReconnectDelayMillis");
                final int maxReconnectAttempts = JavaScriptUtils.getInt(config, "maxReconnectAttempts");

                assertEquals(2000, initialReconnectDelayMillis);
                assertEquals(30000, maxReconnectDelayMillis);
                assertEquals(20, maxReconnectAttempts);
            }
        };

        final FailoverParameters failoverParams = new FailoverParameters(SERVERS);

        // Setters called after construction overwrite the default properties in the same
        // JavaScript object, so the bridge sees 2000, 30000 and 20.
        failoverParams.setInitialReconnectDelayMillis(2000);
        failoverParams.setMaxReconnectDelayMillis(30000);
        failoverParams.setMaxReconnectAttempts(20);

        new ZalneLiaGWTAdapter(bridge, failoverParams);
    }

    public void testFailoverArgumentsArePassedToZalneLia() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void createZalneLiaWithFailover(final JavaScriptObject config) {
                final String failoverAlgorithm = JavaScriptUtils.getString(config, "failoverAlgorithm");
                final boolean useExponentialBackOff = JavaScriptUtils.getBoolean(config, "useExponentialBackOff");
                final double backOffMultiplier = JavaScriptUtils.getDouble(config, "backOffMultiplier");

                assertEquals("priority", failoverAlgorithm);

                assertEquals(true, useExponentialBackOff);
                assertEquals(2.5, backOffMultiplier);
            }
        };

        final FailoverParameters failoverParams = new FailoverParameters(SERVERS);

        failoverParams.setUseExponentialBackOff(true);
        failoverParams.setBackOffMultiplier(2.5);
        // The setters may run in any order, because each writes only its own property.
        failoverParams.setAlgorithm(FailoverAlgorithm.PRIORITY);

        new ZalneLiaGWTAdapter(bridge, failoverParams);
    }

    public void testPassingSingleServerToZalneLia() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void createZalneLiaWithFailover(final JavaScriptObject config) {
                final String[] servers = JavaScriptUtils.toArray(JavaScriptUtils.getArray(config, "serverList"));

                assertEquals("http://push1.relay.example/", servers[0]);
                // A one-element list gives a one-element array; checking the length shows that no
                // extra slots were created.
                assertEquals(1, servers.length);
            }
        };

        final List<String> singleServer = new ArrayList<String>() {{
            add("http://push1.relay.example/");
        }};


        final FailoverParameters failoverParams = new FailoverParameters(singleServer);

        new ZalneLiaGWTAdapter(bridge, failoverParams);

    }

    public void testConfiguringRandomFailoverAlgorithm() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void createZalneLiaWithFailover(final JavaScriptObject config) {
                final String failoverAlgorithm = JavaScriptUtils.getString(config, "failoverAlgorithm");

                // RANDOM's config name is the lowercase word, read back from the failoverAlgorithm
                // key.
                assertEquals("random", failoverAlgorithm);
            }
        };

        final FailoverParameters failoverParams = new FailoverParameters(SERVERS);
        failoverParams.setAlgorithm(FailoverAlgorithm.RANDOM);

        new ZalneLiaGWTAdapter(bridge, failoverParams);
    }

    public void testSubscribe() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void subscribe(final JavaScriptObject topicsArray) {
                final String topics[] = JavaScriptUtils.toArray(topicsArray);
                assertEquals("AAPL", topics[0]);
                assertEquals("MSFT", topics[1]);
                assertEquals("GOOG", topics[2]);
            }
        };

        final ZalneLiaGWTAdapter zalneLiaGWTAdapter = new ZalneLiaGWTAdapter(bridge);
        // An update reaches only the listeners of its own topic.
        final RecordingListener baListener = new RecordingListener();
        final RecordingListener ibmListener = new RecordingListener();
        zalneLiaGWTAdapter.subscribe("BA", baListener);
        zalneLiaGWTAdapter.subscribe("IBM", ibmListener);
        // onUpdate is static and is called directly in place of the hub; it wraps the empty object
        // and looks up the topic in the shared map.
        ZalneLiaGWTAdapter.onUpdate("BA", JavaScriptObject.createObject());
        // BA's listener saw exactly one update, and IBM's saw none because no update for IBM was
        // sent.
        assertEquals(1, baListener.topics.size());
        assertEquals(0, ibmListener.topics.size());

        // A null listener is accepted because no update for these topics arrives here. It stays
        // in the static listener map until the topics are unsubscribed.
        zalneLiaGWTAdapter.subscribe(new String[]{"AAPL", "MSFT", "GOOG"}, null);
    }

    public void testUnSubscribe() throws Exception {
        final ZalneLiaBridge bridge = new ZalneLiaBridgeAdapter() {
            @Override
            public void unsubscribeHub(final JavaScriptObject topicsArray) {
                final String topics[] = JavaScriptUtils.toArray(topicsArray);
                assertEquals("AAPL", topics[0]);
                assertEquals("MSFT", topics[1]);
                assertEquals("GOOG", topics[2]);
            }
        };

        final ZalneLiaGWTAdapter zalneLiaGWTAdapter = new ZalneLiaGWTAdapter(bridge);
        // Topics without listeners can be unsubscribed: the map removals change nothing, and the
        // bridge still receives all three topics in order.
        zalneLiaGWTAdapter.unsubscribe(new String[]{"AAPL", "MSFT", "GOOG"});

        // The listener of an unsubscribed topic is no longer called.
        final RecordingListener listener = new RecordingListener();
        zalneLiaGWTAdapter.subscribe("BA", listener);
        // Removing BA drops its whole listener list, so the onUpdate below finds no entry and
        // loops over the empty default list.
        zalneLiaGWTAdapter.unsubscribe("BA");
        ZalneLiaGWTAdapter.onUpdate("BA", JavaScriptObject.createObject());
        assertEquals(0, listener.topics.size());
    }

    @Override
    public String getModuleName() {
        // Names the GWT module the test runs under; GWTTestCase needs it to load the module before
        // any test method runs.
        return "com.zalnelia.ZalneLiaGWTAdapter";
    }

    /**
     * Keeps the topic of each update it receives.
     */
    private static class RecordingListener implements ZalneLiaGWTUpdateListener {
        /**
         * Topics in arrival order; the tests check only how many there are.
         */
        private final List<String> topics = new ArrayList<String>();

        public void onUpdate(final String topic, final JSONObject update) {
            topics.add(topic);
        }
    }

    /**
     * Implements each bridge method as a no-op, so a test overrides only the method it checks and
     * building an adapter touches no page objects.
     */
    private static class ZalneLiaBridgeAdapter implements ZalneLiaBridge {
        public void exportStaticOnUpdateMethod() {
        }

        public void connectHub(final String url) {
        }

        public void disconnectHub() {
        }

        public void subscribe(final String topic) {
        }

        public void unsubscribeHub(final String topic) {
        }

        public void publish(final String topic, final String data) {
        }

        public void createZalneLia() {
        }

        public void createZalneLiaWithFailover(final JavaScriptObject config) {
        }

        public void subscribe(final JavaScriptObject topicsArray) {
        }

        public void unsubscribeHub(final JavaScriptObject topicsArray) {
        }
    }
}
