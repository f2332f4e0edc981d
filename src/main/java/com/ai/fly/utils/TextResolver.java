/*
 * Returns the string for a resource id through StringResUtil.getString.
 */
package com.ai.fly.utils;

public class TextResolver {

    public static String getText(int id) {
        return StringResUtil.getString(id);
    }
}
