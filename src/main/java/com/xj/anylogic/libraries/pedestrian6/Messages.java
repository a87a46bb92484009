package com.xj.anylogic.libraries.pedestrian6;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Message texts of the library, looked up by key in messages.properties of this package. The
 * arguments fill the {0}, {1}, ... places of the text, as MessageFormat does.
 */
final class Messages {

    private static final ResourceBundle BUNDLE =
            ResourceBundle.getBundle("com.xj.anylogic.libraries.pedestrian6.messages");

    // Keys of the limit messages
    static final String CALL_DEPTH_EXCEEDED = "CALL_DEPTH_EXCEEDED";
    static final String CALL_LIMIT = "CALL_LIMIT";
    static final String CREATION_NOT_SUPPORTED = "CREATION_NOT_SUPPORTED";
    static final String INVALID_OWNER = "INVALID_OWNER";
    static final String LIMIT_HEADER = "LIMIT_HEADER";
    static final String MAX_DEPTH_EXCEEDED = "MAX_DEPTH_EXCEEDED";
    static final String MAX_INSTANCES_EXCEEDED = "MAX_INSTANCES_EXCEEDED";
    static final String NESTING_LIMIT_EXCEEDED = "NESTING_LIMIT_EXCEEDED";
    static final String NESTING_TOO_DEEP = "NESTING_TOO_DEEP";
    static final String OWNER_MUST_BE_PED_SERVICES = "OWNER_MUST_BE_PED_SERVICES";
    static final String RECURSION_DEPTH_EXCEEDED = "RECURSION_DEPTH_EXCEEDED";
    static final String RECURSION_TOO_DEEP = "RECURSION_TOO_DEEP";
    static final String STRUCTURE_TOO_DEEP = "STRUCTURE_TOO_DEEP";
    static final String TIME_LIMIT = "TIME_LIMIT";
    static final String TOO_MANY_INSTANCES = "TOO_MANY_INSTANCES";
    static final String TOO_MANY_NESTED_INSTANCES = "TOO_MANY_NESTED_INSTANCES";
    static final String TYPE_CALL_DEPTH_EXCEEDED = "TYPE_CALL_DEPTH_EXCEEDED";
    static final String WALLS_LIMIT = "WALLS_LIMIT";
    static final String WRONG_OWNER = "WRONG_OWNER";

    private Messages() {
    }

    /**
     * Returns the text of the key with the arguments filled in.
     */
    static String get(String key, Object... args) {
        return MessageFormat.format(BUNDLE.getString(key), args);
    }

    static String format(String key, Object... args) {
        return get(key, args);
    }

    static String getString(String key) {
        return get(key);
    }
}
