/*
 * Common Serializable base for beans, with a fixed serialVersionUID.
 */
package cc.xiaoxi.lib.assist.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
    public static final long serialVersionUID = 2L;
}
