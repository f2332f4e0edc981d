/*
 * Load priorities declared in order from IMMEDIATE to LOW, followed by priority.
 */
package com.yy.glide;

public enum Priority {
    IMMEDIATE,
    HIGH,
    NORMAL,
    LOW,
    priority;
}
