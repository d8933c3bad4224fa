package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * JSNI implementation that works through the hub stored on the host page window as $wnd.zalneLia.
 */
class ZalneLiaGWTBridge implements ZalneLiaBridge {
    /**
     * Replaces any existing $wnd.zalneLia, so the most recently created adapter owns the page's
     * hub.
     */
    public native void createZalneLia() /*-{
        $wnd.zalneLia = new $wnd.ZalneLia();
    }-*/;

     /**
      * The config is passed as the first argument and null as the second.
      */
     public native void createZalneLiaWithFailover(final JavaScriptObject config) /*-{
         $wnd.zalneLia = new $wnd.ZalneLia(config, null);
     }-*/;

    /**
     * Assigns a property on $wnd.ZalneLiaGWTAdapter, which must already exist on the page, or the
     * assignment throws.
     */
    public native void exportStaticOnUpdateMethod() /*-{
        $wnd.ZalneLiaGWTAdapter.onUpdate = @com.zalnelia.client.ZalneLiaGWTAdapter::onUpdate(Ljava/lang/String;Lcom/google/gwt/core/client/JavaScriptObject;);
    }-*/;

    public native void connectHub(final String url) /*-{
        $wnd.zalneLia.connect(url);
    }-*/;

    public native void disconnectHub() /*-{
        $wnd.zalneLia.disconnect();
    }-*/;

    /**
     * Single topics and topic arrays both go to subscribeT.
     */
    public native void subscribe(final String topic) /*-{
        $wnd.zalneLia.subscribeT(topic);
    }-*/;

    public native void subscribe(final JavaScriptObject topicsArray) /*-{
        $wnd.zalneLia.subscribeT(topicsArray);
    }-*/;

    public native void unsubscribeHub(final String topic) /*-{
        $wnd.zalneLia.unsubscribeT(topic);
    }-*/;

    public native void unsubscribeHub(final JavaScriptObject topicsArray) /*-{
        $wnd.zalneLia.unsubscribeT(topicsArray);
    }-*/;

    public native void publish(final String topic, final String json) /*-{
        $wnd.zalneLia.publish(topic, json);
    }-*/;
}
