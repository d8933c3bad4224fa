package com.zalnelia.client;

import com.google.gwt.json.client.JSONObject;

/**
 * Gets the updates of each topic it was subscribed to, through whichever adapter, because all
 * adapters share one listener map.
 */
public interface ZalneLiaGWTUpdateListener {
    void onUpdate(final String topic, final JSONObject update);
}
