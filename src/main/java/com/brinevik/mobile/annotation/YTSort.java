package com.brinevik.mobile.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 该注解作用在目标类的FIELD上，用于字段排序
 */
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface YTSort {

    /**
     * 字段名称
     */
    String name() default "";

    /**
     * 排序优先级
     */
    int priority() default 0;

    /**
     * 排序类型
     */
    int sortType() default 1;
}
