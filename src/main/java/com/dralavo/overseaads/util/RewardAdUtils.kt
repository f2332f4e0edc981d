/*
 * Declares an empty class with no members or behavior.
 */
package com.dralavo.overseaads.util

class RewardAdUtils {
}
