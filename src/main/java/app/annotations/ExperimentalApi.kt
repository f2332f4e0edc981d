package app.annotations

import annotations.PrimaryAnnotation
import kotlin.RequiresOptIn
import kotlin.annotation.MustBeDocumented
import kotlin.annotation.Retention
import kotlin.annotation.AnnotationRetention

/**
 * 需要显式 opt-in 才能使用的标记注解
 */
@RequiresOptIn
@Retention(AnnotationRetention.BINARY)
@MustBeDocumented
@PrimaryAnnotation
annotation class ExperimentalApi
