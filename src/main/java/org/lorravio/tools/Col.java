package org.lorravio.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Maps a field to a column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Col {
    /**
     * @return column name; empty for the field's name
     */
    String name() default "";

    /**
     * @return true for a field that is not stored
     */
    boolean isTransient() default false;

    /**
     * @return for a field holding another entity, the name of that entity's field stored in the column
     */
    String reference() default "";
}
