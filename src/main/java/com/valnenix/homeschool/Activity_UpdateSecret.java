/*
 * Lets the user set a new password by typing it twice, then sends it with a phone number from the
 * launching intent to BaseDataService.forgetPassWord. The click handler stops at the first failed
 * check with a popup. It checks in turn for an empty first field, a first field of six zeros and a
 * first field rejected by TextEl.isPasswordNO. It then checks for an empty second field, a second
 * field of six zeros and a mismatch between the two. Only when all pass does forgetPassWord run on
 * a worker thread; on code 100 it stores the phone and new password in shared preferences and
 * closes the screen.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_UpdateSecret extends Activity {

    /**
     * password holds the new password and newPassword its repeat, as the popup for each empty
     * field shows.
     */
    private EditText    password, newPassword;
    private Button      bt_login;
    private TextView    nowlogin;
    private Handler     mHandler = new Handler();
    private Context     context;
    private ProgressDialogEx mProgressDialogEx;
    private String      phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        mProgressDialogEx=new ProgressDialogEx(context, mHandler);
        setContentView(R.layout.activity_updatesecret);
        SystemUtil.initState(this,R.id.ll_bar);

        password = (EditText) findViewById(R.id.password);
        newPassword = (EditText) findViewById(R.id.newPassword);
        bt_login = (Button) findViewById(R.id.bt_login);
        nowlogin = (TextView) findViewById(R.id.nowlogin);

        bt_login.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Read on each click; getStringExtra yields null when the intent has no "phone"
                // extra, and that null is passed on to the request.
                phone = getIntent().getStringExtra("phone");
                String pwd = password.getText().toString();
                String newPwd = newPassword.getText().toString();

                if (TextUtils.isEmpty(pwd)) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "请输入新密码！");

                } else if (pwd.equals("000000")) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "新密码不能为六个0！");

                } else {
                    // Only the first field is checked with TextEl.isPasswordNO here; the popup
                    // text states the expected rule of letters and digits, 6 to 16 characters
                    // long.
                    boolean _valPwd = TextEl.isPasswordNO(pwd);
                    if (!_valPwd) {
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, "密码必须包含字母和数字,请输入密码长度在6-16位!");
                    } else {
                        if (TextUtils.isEmpty(newPwd)) {
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "请再次输入新密码!");
                        } else if (newPwd.equals("000000")) {
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, "新密码不能为六个0！");
                        } else {
                            TextEl.isPasswordNO(newPwd);
                            if (TextUtils.isEmpty(pwd)) {
                                DialogUtils.showPopMsgInHandleThread(context, mHandler, "密码必须包含字母和数字,请输入密码长度在6-16位!");
                            } else {
                                // On mismatch only the first field is cleared; the repeat stays as
                                // typed.
                                if (!pwd.equals(newPwd)) {
                                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "两次输入密码不一致,请重新输入!");
                                    password.setText("");
                                } else {
                                    // newPwd equals pwd at this point, so the value sent is the
                                    // one both fields hold.
                                    forgetPassWord(phone, newPwd);
                                }
                            }
                        }
                    }
                }
            }
        });

        nowlogin.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves without sending or saving anything; the animation override is set before
                // finish.
                overridePendingTransition(0, R.anim.base_slide_right_out);
                finish();
            }
        });
    }

    /**
     * Runs the request on a new thread with the progress dialog shown; finally closes the dialog
     * on every outcome.
     */
    private void forgetPassWord(final String phone, final String newPassWord) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    mProgressDialogEx.simpleModeShowHandleThread();
                    final JSONObject jsonData = BaseDataService.forgetPassWord(phone, newPassWord);
                    // Code 100 counts as success: the phone and new password are saved under
                    // loginName and passWord, a success popup is queued through mHandler and the
                    // activity finishes. Any other code shows the failure popup and keeps the
                    // screen open.
                    if (jsonData.getInt("code") == 100) {
                        SharedPreferencesUtils.put(context, "loginName", phone);
                        SharedPreferencesUtils.put(context, "passWord", newPassWord);
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改成功！");
                        
                        overridePendingTransition(0, R.anim.base_slide_right_out);
                        finish();
                    } else {
                        DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
                    }

                } catch (NetConnectionException e) {
                    // A network failure gets its own message, while a malformed reply shows the
                    // same failure text as a rejected change.
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络连接失败！");
                    e.printStackTrace();
                } catch (JSONException e) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "修改失败！");
                    e.printStackTrace();
                    
                } finally {
                    mProgressDialogEx.closeHandleThread();
                }

            }
        }).start();
    }
    
}
