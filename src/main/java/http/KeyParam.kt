package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法参数使用注解，指定变量的KEY值
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
@DocumentedAnnotation
annotation class KeyParam(val key: String)
