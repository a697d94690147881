// Stand-in for the chat UI kit's com.hyphenate.easeui.utils.EaseUserUtils (Hyphenate / Easemob): looks
// contacts up in DataEU and shows their name and avatar.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;

public class EaseUserUtils {

	/** The contact whose userId or username is id, or null. */
	public static EaseUser getUserInfo(String id) {
		if (id == null) {
			return null;
		}
		for (int i = 0; i < DataEU.getInstance().userContactList.size(); i++) {
			EaseUser user = DataEU.getInstance().userContactList.get(i);
			if (id.equals(user.getUserId()) || id.equals(user.getUsername())) {
				return user;
			}
		}
		return null;
	}

	/** Shows the contact's nick, or the name itself when there is none; the last argument is not used. */
	public static void setUserNick(String username, TextView textView, Object unused) {
		EaseUser user = getUserInfo(username);
		if (user != null && user.getNick() != null) {
			textView.setText(user.getNick());
		} else {
			textView.setText(username);
		}
	}

	/** Shows the contact's avatar (a path under Define.BASEADDR), or a plain grey picture. */
	public static void setUserAvatar(Context context, String username, ImageView imageView) {
		EaseUser user = getUserInfo(username);
		if (user != null && !TextUtils.isEmpty(user.getAvatar()) && !user.getAvatar().equals("null")) {
			ImageLoader.getInstance().displayImage(Define.BASEADDR + user.getAvatar(), imageView,
					Define.getDisplayImageOptions());
		} else {
			imageView.setImageResource(android.R.color.darker_gray);
		}
	}
}
