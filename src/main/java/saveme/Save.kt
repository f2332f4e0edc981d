package saveme

import annotations.DocumentedAnnotation
import java.lang.annotation.ElementType
import java.lang.annotation.Inherited
import java.lang.annotation.Retention
import java.lang.annotation.RetentionPolicy
import java.lang.annotation.Target
import kotlin.annotation.MustBeDocumented

/**
 * Used to save the information to annotate the field of Bundle
 */
@MustBeDocumented
@DocumentedAnnotation
@Inherited
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
annotation class Save
