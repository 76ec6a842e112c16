package com.weltaria.common.utils;

/**
 * Conversions of loosely typed values, such as online parameters, with a default when a value is
 * missing or does not parse.
 */
public class TypeUtil {
    public static int ObjectToIntDef(Object value, int def) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static long ObjectToLongDef(Object value, long def) {
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static String ObjectToString(Object value) {
        return value == null ? "" : String.valueOf(value);
    }
}
