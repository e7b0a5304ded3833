// Plain stand-in for the JPush alias callback, written from this app's calls; see README.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
