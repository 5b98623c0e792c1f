package org.lorravio.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the primary key field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Primary {
    /**
     * @return true when the database makes the key (left out of the INSERT)
     */
    boolean auto() default false;

    /**
     * @return true when the key is the prefix followed by the next value of the sequence
     */
    boolean isSequence() default false;

    /**
     * With isSequence, prefixe PRD and a next value of 1 make the key PRD1.
     */
    String sequenceName() default "";

    String prefixe() default "";
}
