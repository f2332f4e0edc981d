package com.ai.fly.biz.material.edit

internal object ReportPostError3 : Function1<Throwable, Unit> {
  /**
   * Errors passed here are dropped without being logged.
   */
  override fun invoke(it: Throwable) {
  }
}
