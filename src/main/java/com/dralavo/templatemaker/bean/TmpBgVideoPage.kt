package com.dralavo.templatemaker.bean

/** A page of a category's background videos and the category's page count. */
class TmpBgVideoPage(val list: List<TmpBgVideo>? = null, val totalPage: Int = 0)
