/*
 * Adds messaging action and extra names and a port number to Assist's constants. Its nested
 * Actions and Extras extend Assist's, so inherited names such as ACTION_NETWORK_CHANGE can also be
 * reached through them.
 */
package cc.xiaoxi.lib.messaging;

import cc.xiaoxi.lib.assist.Assist;

public class MessageAssist extends Assist{

    public final static int PORT=55550;

    public static class Actions extends Assist.Actions{
        public static final String ACTION_MESSAGE_REGISTER="ACTION_MESSAGE_REGISTER";
        public static final String ACTION_MESSAGE_ORDER="ACTION_MESSAGE_ORDER";
    }

    public static class Extras extends Assist.Extras{
        public static final String EXTRA_MESSAGE_REGISTER="EXTRA_MESSAGE_REGISTER";
        public static final String EXTRA_MESSAGE_REGISTER_STATE="EXTRA_MESSAGE_REGISTER_STATE";
        public static final String EXTRA_MESSAGE_ORDER="EXTRA_MESSAGE_ORDER";
        public static final String EXTRA_MESSAGE_TASK="EXTRA_MESSAGE_TASK";
    }
}
