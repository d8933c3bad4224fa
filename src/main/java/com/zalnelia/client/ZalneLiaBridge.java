/*
 * Lists the hub operations the adapter relies on, so tests can substitute a recording or no-op
 * implementation for the JSNI bridge that drives the page's hub object.
 */
package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;

interface ZalneLiaBridge {
    void createZalneLia();

    void createZalneLiaWithFailover(JavaScriptObject config);

    void exportStaticOnUpdateMethod();

    void connectHub(String url);

    void disconnectHub();

    void subscribe(String topic);

    void subscribe(JavaScriptObject topicsArray);

    void unsubscribeHub(String topic);

    void unsubscribeHub(JavaScriptObject topicsArray);

    void publish(String topic, String json);
}
