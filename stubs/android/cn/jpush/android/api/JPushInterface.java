// A plain stand-in of the JPush push service written for this project; no push is sent.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    /**
     * Nothing is registered anywhere: the callback is told at once that the alias and tags were
     * set (code 0).
     */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
