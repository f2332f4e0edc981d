/*
 * Gives each lock kind the integer stored in the items' biRequired fields.
 */
package com.dralavo.davinci.editor.module.bean

enum class LockType(val biRequired: Int) {
    NONE(0), AD_LOCK(1)
}
