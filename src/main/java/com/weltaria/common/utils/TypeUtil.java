package com.weltaria.common.utils;

/**
 * Conversions of loosely typed values, such as online parameters, with a default when a value is
 * missing or does not parse.
 */
public class TypeUtil {
    /**
     * A whole or decimal number, cut to an int: "56.0" gives 56.
     */
    public static int ObjectToIntDef(Object value, int def) {
        return (int) ObjectToDoubleDef(value, def);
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

    public static int ObjectToInt(Object value) {
        return ObjectToIntDef(value, 0);
    }

    public static double ObjectToDouble(Object value) {
        return ObjectToDoubleDef(value, 0);
    }

    public static double ObjectToDoubleDef(Object value, double def) {
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static float ObjectToFloatDef(Object value, float def) {
        return (float) ObjectToDoubleDef(value, def);
    }
}
