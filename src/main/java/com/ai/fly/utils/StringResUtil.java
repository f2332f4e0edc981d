package com.ai.fly.utils;

/**
 * Text of a count for the feed's labels (TextResolver.getText: the downloads, comments, shares and
 * favours of an operation ad in OperAdPreviewItemFragment).
 */
public class StringResUtil {

    public static String getString(int count) {
        return String.valueOf(count);
    }
}
