package com.elsadex.libs.spa.utils;

/**
 * Tells whether an optional library is in the app.
 */
public class ClassUtil {

    public static boolean isClass(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
