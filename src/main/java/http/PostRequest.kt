package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法使用注解，标注该方法为POST请求
 */
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
@DocumentedAnnotation
annotation class PostRequest(val baseUrlMapping: String = "", val url: String = "")
