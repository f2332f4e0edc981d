package http

import annotations.DocumentedAnnotation

/**
 * @suppress 请求方法参数使用注解，标注该参数是表单分段数据请求
 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@MustBeDocumented
@DocumentedAnnotation
annotation class PartFlag
