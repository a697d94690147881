// Stand-in for the chat UI kit's contact holder com.hyphenate.easeui.adapter.DataEU (Hyphenate / Easemob,
// as customised for this app): the contacts the UI kit looks users up in.
package com.hyphenate.easeui.adapter;

import java.util.ArrayList;
import java.util.List;

import com.hyphenate.easeui.domain.EaseUser;

public class DataEU {

	private static DataEU instance = new DataEU();

	public List<EaseUser> userContactList = new ArrayList<EaseUser>();

	public static DataEU getInstance() {
		return instance;
	}
}
