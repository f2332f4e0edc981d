/*
 * Builds a value with the subclass's create() on the first get() and returns it on later calls. If
 * create() returns null, the next get() calls it again.
 */
package com.ai.fly.utils;

abstract class LazyValue<T> {
        public T value;

        public LazyValue() {}

        public final synchronized T get() {
            if (value == null) {
                synchronized (LazyValue.class) {
                    if (value == null) {
                        value = create();
                    }
                }
            }
            return value;
        }

        public abstract T create();
    }
