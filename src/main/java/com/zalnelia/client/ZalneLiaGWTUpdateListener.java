package com.zalnelia.client;

import com.google.gwt.json.client.JSONObject;

/**
 * Gets every update for any subscribed topic, because all adapters share one listener list.
 */
public interface ZalneLiaGWTUpdateListener {
    void onUpdate(final String topic, final JSONObject update);
}
