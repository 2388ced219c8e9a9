/*
 * Stand-in for the support library's annotation of the same name (the maker's own library, so
 * not taken from a registry): marks a method or type that runs on the UI thread. It has no
 * effect at run time.
 */
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.TYPE, ElementType.PARAMETER})
public @interface UiThread {
}
