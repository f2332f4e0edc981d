/*
 * Throwable that carries an integer code and a text content for callers to read.
 */
package com.obdelia.luluchatchannel.module.exception

class ChException constructor(
    val code: Int,
    val content: String
) : Throwable()
