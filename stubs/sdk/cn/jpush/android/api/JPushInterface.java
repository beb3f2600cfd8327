// Stand-in for the JPush push SDK: keeps the alias and tags it is given; names the message broadcast and its extras.
package cn.jpush.android.api;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";

	private static String sAlias = "";
	private static Set<String> sTags = new HashSet<>();

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void requestPermission(Context context) {
	}

	/** an empty alias and an empty set clear them */
	public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
		sAlias = alias;
		sTags = new HashSet<>(tags);
	}

	public static synchronized String getAlias() {
		return sAlias;
	}

	public static synchronized Set<String> getTags() {
		return sTags;
	}
}
