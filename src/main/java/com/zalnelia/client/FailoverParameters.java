/*
 * Holds the hub's reconnect and failover settings and mirrors each one into a JavaScript object as
 * it is set. Each setter stores the Java field and then writes the matching property, so reading a
 * getter and reading the property give the same value. The constructor writes the server list and
 * then sets every default through the setters, so all keys exist before the adapter passes the
 * object to the hub constructor.
 */
package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.List;

public class FailoverParameters {
    //Failover Parameters
    private final List<String> servers;

    /**
     * Created with the instance and read by the adapter through getJavaScriptObject when it builds
     * a hub with failover.
     */
    private final JavaScriptObject jsObject = JavaScriptUtils.createObject();

    private FailoverAlgorithm algorithm;

    private long initialReconnectDelayMillis;
    private long maxReconnectDelayMillis;
    private int maxReconnectAttempts;
    private boolean useExponentialBackOff;
    private double backOffMultiplier;

    public FailoverParameters(final List<String> servers) {
        // The list is copied into a new JavaScript array once, here; later changes to the Java
        // list do not reach the property, although getServers still returns that same list.
        JavaScriptUtils.set(jsObject, "serverList", JavaScriptUtils.toArray(servers));

        this.servers = servers;

        setAlgorithm(FailoverAlgorithm.ORDERED);

        setInitialReconnectDelayMillis(1000);
        setMaxReconnectDelayMillis(-1);
        setMaxReconnectAttempts(-1);
        setUseExponentialBackOff(false);
        setBackOffMultiplier(1);
    }

    public FailoverAlgorithm getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(final FailoverAlgorithm algorithm) {
        this.algorithm = algorithm;
        // algorithm must not be null, because its toString supplies the property value; for
        // PRIORITY the value written is "priority".
        JavaScriptUtils.set(jsObject, "failoverAlgorithm", algorithm.toString());
    }

    public long getInitialReconnectDelayMillis() {
        return initialReconnectDelayMillis;
    }

    public void setInitialReconnectDelayMillis(final long initialReconnectDelayMillis) {
        this.initialReconnectDelayMillis = initialReconnectDelayMillis;
        // A long argument selects the double overload of set, the only numeric overload it can
        // widen to, so the property holds a plain JavaScript number.
        JavaScriptUtils.set(jsObject, "initialReconnectDelayMillis", initialReconnectDelayMillis);
    }

    public long getMaxReconnectDelayMillis() {
        return maxReconnectDelayMillis;
    }

    public void setMaxReconnectDelayMillis(final long maxReconnectDelayMillis) {
        this.maxReconnectDelayMillis = maxReconnectDelayMillis;
        JavaScriptUtils.set(jsObject, "maxReconnectDelayMillis", maxReconnectDelayMillis);
    }

    public int getMaxReconnectAttempts() {
        return maxReconnectAttempts;
    }

    public void setMaxReconnectAttempts(final int maxReconnectAttempts) {
        this.maxReconnectAttempts = maxReconnectAttempts;
        JavaScriptUtils.set(jsObject, "maxReconnectAttempts", maxReconnectAttempts);
    }

    public boolean isUseExponentialBackOff() {
        return useExponentialBackOff;
    }

    public void setUseExponentialBackOff(final boolean useExponentialBackOff) {
        this.useExponentialBackOff = useExponentialBackOff;
        JavaScriptUtils.set(jsObject, "useExponentialBackOff", useExponentialBackOff);
    }

    public double getBackOffMultiplier() {
        return backOffMultiplier;
    }

    public void setBackOffMultiplier(final double backOffMultiplier) {
        this.backOffMultiplier = backOffMultiplier;
        JavaScriptUtils.set(jsObject, "backOffMultiplier", backOffMultiplier);
    }

    public List<String> getServers() {
        return servers;
    }

    /**
     * Package-private, so only code in this package, such as the adapter, hands the object to the
     * hub.
     */
    JavaScriptObject getJavaScriptObject() {
        return jsObject;
    }
}
