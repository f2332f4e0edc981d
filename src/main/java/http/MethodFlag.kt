package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法使用注解，标注该方法是一个HTTP请求的入口方法
 */
@Target(AnnotationTarget.FUNCTION)
@MustBeDocumented
@DocumentedAnnotation
annotation class MethodFlag
