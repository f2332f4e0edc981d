/*
 * Extensions on InputBean that find, resolve and read a random-text file. The first dropdown
 * entry's randomTextFromFile takes priority over the bean's own. hasRandomText and
 * resolveRandomTextPath apply the same priority, and getRandomTextList reads whichever file
 * resolveRandomTextPath returns.
 */
package com.ai.material.videoeditor3.util

import com.yy.bi.videoeditor.bean.VideoEditOptions
import com.yy.bi.videoeditor.pojo.InputBean
import java.io.File

fun InputBean?.hasRandomText():Boolean{
    if(this==null){
        return false
    }
    if(dropdown!=null&&dropdown.isNotEmpty()&&!dropdown[0].randomTextFromFile.isNullOrEmpty()){
        return true
    }
    return !randomTextFromFile.isNullOrEmpty()
}

fun InputBean.getRandomTextList(path:String?): ArrayList<String> {
    val list = ArrayList<String>()
    try {
        // A null resolved path makes !! throw, and the catch turns that into an empty list.
        var absolutePath = this.resolveRandomTextPath(path)!!
        val file = File(absolutePath)
        if (file.isFile && file.exists()) {
            var index = 0
            file.forEachLine  { lineTxt ->
                if (lineTxt.isNotEmpty()) {
                    // Only the text before the first "+" is kept, so "Hello+World" adds "Hello".
                    // index always equals list.size, so each add appends.
                    val temStr = lineTxt.split("\\+".toRegex()).toTypedArray()
                    list.add(index, temStr[0])
                    index++
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return list
}

fun InputBean?.resolveRandomTextPath(path:String?):String?{
    if(this==null){
        return null
    }
    if(dropdown!=null&&dropdown.isNotEmpty()&&!dropdown[0].randomTextFromFile.isNullOrEmpty()){
        return VideoEditOptions.getResAbsolutePath(path,dropdown[0].randomTextFromFile)
    }
    if(!randomTextFromFile.isNullOrEmpty()){
        return VideoEditOptions.getResAbsolutePath(path,randomTextFromFile)
    }else{
        return null
    }
}
