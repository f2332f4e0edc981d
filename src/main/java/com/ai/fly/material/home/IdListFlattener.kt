/*
 * Callable object used as a plain function: it joins id batches, checking each id against the
 * result built so far.
 */
package com.ai.fly.material.home

object IdListFlattener : (List<List<Int>>) -> List<Int> {
    // 合并各批id，去重并保持首次出现的顺序
    override fun invoke(idList: List<List<Int>>): List<Int> {
        val result = mutableListOf<Int>()
        idList.flatMap {
            it.map { id -> if (!result.contains(id)) result.add(id) }
        }
        return result
    }
}
