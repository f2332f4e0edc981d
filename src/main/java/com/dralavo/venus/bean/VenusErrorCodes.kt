package com.dralavo.venus.bean

object VenusErrorCodes {
    @JvmField
    val NEG_110 = -110
    @JvmField
    val NEG_111 = -111
    @JvmField
    val NEG_112 = -112
    @JvmField
    val NEG_113 = -113
    @JvmField
    val NEG_114 = -114
    @JvmField
    val NEG_115 = -115
    @JvmField
    val NEG_116 = -116
}
