/*
 * Runtime-retained, documented meta-annotation for annotation classes, annotated with itself and
 * PrimaryAnnotation.
 */
package annotations

@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
@Target(AnnotationTarget.ANNOTATION_CLASS)
@PrimaryAnnotation
@DocumentedAnnotation
annotation class DocumentedAnnotation
