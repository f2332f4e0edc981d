package com.bi.musicstore.music

import androidx.annotation.StyleRes

/**
 * 用于外部App定制Theme
 */
interface IThemeService {
    /**
     * 外部返回自己的Theme, 返回0时使用默认主题
     */
    @StyleRes
    fun getThemeRes(): Int
}
