/*
 * Holds a putString method that accepts a key and value and does nothing.
 */
package com.yy.pushsvc.core;

public class Property {
    public void putString(String key, String value) {
    }
}
