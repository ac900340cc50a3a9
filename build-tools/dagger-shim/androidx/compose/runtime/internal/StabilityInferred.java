package androidx.compose.runtime.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.annotation.ElementType;

/**
 * Build-time shim, only on the classpath of the Dagger step: the Compose compiler puts this
 * annotation on every Kotlin class, and the real one carries Kotlin metadata newer than Dagger
 * 2.50 reads. It is never packaged.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface StabilityInferred {
  /**
   * The compiler writes a value for this element, so the shim declares it for the annotation to
   * match.
   */
  int parameters();
}
