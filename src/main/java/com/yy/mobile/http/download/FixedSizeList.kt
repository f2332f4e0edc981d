package com.yy.mobile.http.download

import java.util.LinkedList

/**
 * Every insertion goes through add, which evicts from the head. addAll, addFirst and push are
 * rejected.
 */
internal open class FixedSizeList<T>(var maxSize:Int):LinkedList<T>(){

    @Synchronized
    override fun add(element: T): Boolean {
        val result = super.add(element)
        // Trimming stops once size reaches maxSize, so a limit of 10 keeps 10 items. The hook gets
        // (null, evicted) for each eviction, then (added, null).
        if(result){
            trimToSize()

            updateItem(element,null)
        }
        return result
    }


    override fun addAll(elements: Collection<T>): Boolean {
        throw IllegalArgumentException("Not Support")
    }

    override fun addFirst(e: T?) {
        throw IllegalArgumentException("Not Support")
    }

    override fun addLast(e: T) {
        add(e)
    }

    override fun removeAt(index: Int): T {
       return super.removeAt(index)
    }

    override val size: Int
        get() = super.size

    override fun push(e: T?) {
        throw IllegalArgumentException("Not Support")
    }

    @Synchronized
    fun updateMaxSize(maxSize: Int){
        this.maxSize = maxSize
        trimToSize()
    }

    private fun trimToSize(){
         // maxSize must not be negative. Otherwise trimming empties the list, and removeFirst then
         // throws NoSuchElementException.
         while (size>maxSize){
             updateItem(null,removeFirst())
         }
    }
    open fun updateItem(newItem: T?,old:T?){

    }


}
