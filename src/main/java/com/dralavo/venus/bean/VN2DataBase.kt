package com.dralavo.venus.bean

/** The input buffer of a Venus2 model call and the output buffer that the call fills. */
abstract class VN2DataBase<I, O> {
    abstract val input: I
    abstract val output: O
}
