/*
 * Stand-in for the JPush SDK (a push service that cannot be had here): only what the app calls.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
