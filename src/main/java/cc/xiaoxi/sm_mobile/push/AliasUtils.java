/*
 * Gives the push alias: the user's rID when user info and rID both exist, otherwise whatever
 * createAlias returns. setAlias only writes the alias to the log.
 */
package cc.xiaoxi.sm_mobile.push;

import android.content.Context;

import cc.xiaoxi.sm_mobile.Common.Account;
import cc.xiaoxi.sm_mobile.utils.LogUtil;

public class AliasUtils {
    private final static String KEY_ALIAS = "keyAlias";
    private static int setAliasCount = 0;
    public static String createAlias(Context context){
        return "";
     }

    public static void setAlias(Context context, String alias){
        LogUtil.i("JPush setAlias:alias=" + alias);
    }
    public static String getAlias(Context context){
        if(Account.getInstance().mUserInfo != null && Account.getInstance().mUserInfo.rID != null){
            return Account.getInstance().mUserInfo.rID;
        }else{
            return createAlias(context);
        }
    }
}
