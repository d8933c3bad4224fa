/*
 * Static JSNI helpers that build plain JavaScript objects and arrays and read or write their
 * properties by name. The hub configuration and topic lists are passed to JavaScript through them,
 * and tests use them to read the values back. Each toArray overload that takes Java strings fills
 * a fresh JavaScript array of the same length by index. The overload that takes a JavaScript array
 * copies its elements into a new String array.
 */
package com.zalnelia.client;

import com.google.gwt.core.client.JavaScriptObject;

import java.util.List;

class JavaScriptUtils {
    public native static JavaScriptObject createObject() /*-{
        return new Object();
    }-*/;

    /**
     * new Array(length) gives that many empty slots, which toArray then fills by index.
     */
    public native static JavaScriptObject createArray(final int length) /*-{
        return new Array(length);
    }-*/;

    public static JavaScriptObject toArray(final List<String> list) {
        // index advances once per element, so a three-element list lands at positions 0, 1 and 2
        // in iteration order.
        int index = 0;

        final JavaScriptObject array = createArray(list.size());
        for (final String string : list) {
            arraySet(array, index++, string);
        }

        return array;
    }

    /**
     * Same copy for a Java array; the adapter uses it for the topic lists passed to subscribe and
     * unsubscribe.
     */
    public static JavaScriptObject toArray(final String[] topics) {
        int index = 0;

        final JavaScriptObject array = createArray(topics.length);
        for (final String string : topics) {
            arraySet(array, index++, string);
        }

        return array;
    }

    /**
     * Returns the array it was given so calls can be chained; toArray ignores the result.
     */
    public native static JavaScriptObject arraySet(final JavaScriptObject array, final int index, final String value) /*-{
        array[index] = value;
        return array;
    }-*/;

    public native static JavaScriptObject set(final JavaScriptObject object, final String name, final String value) /*-{
        object[name] = value;
        return object;
    }-*/;

    /**
     * Also selected for long arguments, which widen to double; JavaScript stores both as its
     * single number type.
     */
    public native static JavaScriptObject set(final JavaScriptObject object, final String name, final double value) /*-{
        object[name] = value;
        return object;
    }-*/;

    public native static JavaScriptObject set(final JavaScriptObject object, final String name, final int value) /*-{
        object[name] = value;
        return object;
    }-*/;

    public native static JavaScriptObject set(final JavaScriptObject object, final String name, final boolean value) /*-{
        object[name] = value;
        return object;
    }-*/;

    public native static JavaScriptObject set(final JavaScriptObject object, final String name, final JavaScriptObject value) /*-{
        object[name] = value;
        return object;
    }-*/;

    public native static String getString(final JavaScriptObject object, final String name) /*-{
        return object[name];
    }-*/;

    public native static double getDouble(final JavaScriptObject object, final String name) /*-{
        return object[name];
    }-*/;

    public native static int getInt(final JavaScriptObject object, final String name) /*-{
        return object[name];
    }-*/;

    public native static boolean getBoolean(final JavaScriptObject object, final String name) /*-{
        return object[name];
    }-*/;

    public native static JavaScriptObject getArray(final JavaScriptObject object, final String name) /*-{
        return object[name];
    }-*/;

    public native static int getArrayLength(final JavaScriptObject array) /*-{
        return array.length;
    }-*/;

    public native static String getArrayValue(final JavaScriptObject array, final int index) /*-{
        return array[index];
    }-*/;

    /**
     * The length is read first so the Java array is sized once; an empty JavaScript array gives an
     * empty String array.
     */
    public static String[] toArray(final JavaScriptObject array) {
        final String []javaArray = new String[getArrayLength(array)];
        for(int i = 0; i < javaArray.length; i++) {
            javaArray[i] = getArrayValue(array, i);
        }
        return javaArray;
    }
}
