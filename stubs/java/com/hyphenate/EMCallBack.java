// Stand-in for the chat SDK's (Hyphenate / Easemob) com.hyphenate.EMCallBack: the callback of an SDK call.
package com.hyphenate;

public interface EMCallBack {

	void onSuccess();

	void onProgress(int progress, String status);

	void onError(int code, String error);
}
