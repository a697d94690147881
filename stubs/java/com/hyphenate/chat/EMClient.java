// Stand-in for the chat SDK's (Hyphenate / Easemob) com.hyphenate.chat.EMClient. No network: login
// answers at once, success for a non-empty account and an error otherwise.
package com.hyphenate.chat;

import android.text.TextUtils;

import com.hyphenate.EMCallBack;

public class EMClient {

	/** The SDK's error code for an invalid user name. */
	public static final int INVALID_USER_NAME = 101;

	private static EMClient instance = new EMClient();
	private EMGroupManager groupManager = new EMGroupManager();
	private EMChatManager chatManager = new EMChatManager();

	public static EMClient getInstance() {
		return instance;
	}

	public void login(String account, String pwd, EMCallBack callback) {
		if (TextUtils.isEmpty(account)) {
			callback.onError(INVALID_USER_NAME, "account is empty");
		} else {
			callback.onSuccess();
		}
	}

	/** No session is held here, so there is nothing to end. */
	public void logout(boolean unbindToken) {
	}

	public EMGroupManager groupManager() {
		return groupManager;
	}

	public EMChatManager chatManager() {
		return chatManager;
	}

	public static class EMGroupManager {
		/** No groups are kept on this device, so there is nothing to load. */
		public void loadAllGroups() {
		}
	}

	public static class EMChatManager {
		/** No conversations are kept on this device, so there is nothing to load. */
		public void loadAllConversations() {
		}
	}
}
