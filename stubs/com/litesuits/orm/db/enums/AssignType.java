/*
 * Stand-in for the litesuits lite-orm library (com.litesuits.orm), written from this app's calls
 * (the beans in cc.xiaoxi.sm_mobile.bean). Only the members the app uses.
 */
package com.litesuits.orm.db.enums;

public enum AssignType {
    /** the database numbers the rows; save writes the new row id back into the field */
    AUTO_INCREMENT,
    /** the object carries its own key */
    BY_MYSELF
}
