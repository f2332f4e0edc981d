/*
 * Declares an empty class with no fields or methods.
 */
package com.yy.pushsvc.core;

public class StatisAPI {
}
