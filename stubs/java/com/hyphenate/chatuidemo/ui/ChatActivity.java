// Stand-in for the chat UI demo's chat screen com.hyphenate.chatuidemo.ui.ChatActivity (Hyphenate / Easemob):
// no messaging service here, it only shows whom the chat is with.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.utils.EaseUserUtils;

public class ChatActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String userId = getIntent().getStringExtra("userId");
		String emobCode = getIntent().getStringExtra("emobCode");
		// Callers pass userId and emobCode; a caller may leave userId out, then emobCode finds the contact.
		EaseUser user = EaseUserUtils.getUserInfo(userId);
		for (int i = 0; user == null && i < DataEU.getInstance().userContactList.size(); i++) {
			EaseUser u = DataEU.getInstance().userContactList.get(i);
			if (u.getEmobCode() != null && u.getEmobCode().equals(emobCode)) {
				user = u;
			}
		}
		String name = user != null ? user.getNick() : emobCode;
		TextView textView = new TextView(this);
		textView.setPadding(30, 30, 30, 30);
		textView.setText("与 " + name + " 聊天");
		setContentView(textView);
	}
}
