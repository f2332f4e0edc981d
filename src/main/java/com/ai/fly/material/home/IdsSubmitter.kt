/*
 * Function object that hands every id list it gets to the evaluator's pending-id batching.
 */
package com.ai.fly.material.home

class IdsSubmitter(private val evaluator: MaterialShowEvaluator) : (List<Int>) -> Unit {
    override fun invoke(ids: List<Int>) {
        evaluator.addPendingIds(ids)
    }
}
