// Stand-in for the chat UI demo's com.hyphenate.chatuidemo.DemoHelper (Hyphenate / Easemob). No network.
package com.hyphenate.chatuidemo;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

public class DemoHelper {

	private static DemoHelper instance = new DemoHelper();
	private UserProfileManager userProfileManager = new UserProfileManager();

	public static DemoHelper getInstance() {
		return instance;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMClient.getInstance().logout(unbindDeviceToken);
		callback.onSuccess();
	}

	public UserProfileManager getUserProfileManager() {
		return userProfileManager;
	}

	public static class UserProfileManager {
		/** The chat server keeps no profile here; the app's own data holds the user's details. */
		public void asyncGetCurrentUserInfo() {
		}
	}
}
