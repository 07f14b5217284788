/*
 * Stand-in for the litesuits lite-orm library (com.litesuits.orm), written from this app's calls
 * (the beans in cc.xiaoxi.sm_mobile.bean). Only the members the app uses.
 */
package com.litesuits.orm.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The column name of a field (default: the field name).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    String value();
}
