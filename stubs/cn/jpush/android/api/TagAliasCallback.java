// Stand-in for the JPush SDK (cn.jpush.android.api), written from the app's calls: the result of
// JPushInterface.setAlias.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /**
     * @param responseCode 0 on success
     * @param alias        the alias that was set
     * @param tags         the tags that were set (null when only an alias was set)
     */
    void gotResult(int responseCode, String alias, Set<String> tags);
}
