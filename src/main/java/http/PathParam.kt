package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法参数使用注解，标注该参数为动态请求链接参数，通过Key传入请求
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
@DocumentedAnnotation
annotation class PathParam(val key: String)
