// Stand-in for ObjectBox (io.objectbox, served as objectbox-java, whose JNI library is served for Linux x64 only,
// so the served store can't open on Arm): marks a class whose objects a Box keeps.
package io.objectbox.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Entity {
}
