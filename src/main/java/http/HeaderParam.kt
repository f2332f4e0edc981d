package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法参数使用注解，标注该参数为链接头请求，通过Key传入请求
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
@DocumentedAnnotation
annotation class HeaderParam(val key: String)
