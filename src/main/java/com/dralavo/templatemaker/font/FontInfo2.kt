/*
 * Holds one font's name, service-supplied path, local cache path and presence flag.
 */
package com.dralavo.templatemaker.font

class FontInfo2(
    var fontName: String? = null,
    var fontPath:String?=null,
    var localPath:String?=null,
    exists:Boolean = false){
    var exists = exists

}
