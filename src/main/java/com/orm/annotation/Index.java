package com.orm.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This annotation is used to create an index
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Index {

    /**
     * is this index unique
     *
     * @return true then it is unique
     */
    boolean unique() default false;

}
