/*
 * Declares intent extra and action keys for the read module, nested as Extras and Actions
 * subclasses so they sit beside the keys inherited from Assist; ReadCommon puts the scan-order
 * extra on each intent it sends.
 */
package cc.xiaoxi.lib.read;

import cc.xiaoxi.lib.assist.Assist;

/**
 * 帮助
 */
public class ReadAssist extends Assist {

    public static class Extras extends Assist.Extras{
        public static final String EXTRAS_XIREAD_SCAN_ORDER = "EXTRAS_XIREAD_SCAN_ORDER";
        public static final String EXTRAS_XIREAD_SCAN_RESULT= "EXTRAS_XIREAD_SCAN_RESULT";
        public static final String EXTRAS_XIREAD_DOWN_BOOK= "EXTRAS_XIREAD_DOWN_BOOK";
    }
    public static class Actions extends Assist.Actions{
        public static final String ACTION_XIREAD_SCAN_ORDER = "ACTION_XIREAD_SCAN_ORDER";
        public static final String ACTION_XIREAD_SCAN_RESULT= "ACTION_XIREAD_SCAN_RESULT";
    }
}
