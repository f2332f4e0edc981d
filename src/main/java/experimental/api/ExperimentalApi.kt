package experimental.api

/**
 * 使用前需要显式选择加入的 API 的标记注解
 */
@RequiresOptIn

@MustBeDocumented
@Target(AnnotationTarget.ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)

annotation class ExperimentalApi
