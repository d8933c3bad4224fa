/*
 * Lists the failover strategies; toString gives the lowercase config name that FailoverParameters
 * writes into the JavaScript configuration.
 */
package com.zalnelia.client;

public enum FailoverAlgorithm {
    ORDERED("ordered"),
    PRIORITY("priority"),
    RANDOM("random");

    private final String configName;

    FailoverAlgorithm(final String configName) {
        this.configName = configName;
    }

    @Override
    public String toString() {
        return configName;
    }
}
