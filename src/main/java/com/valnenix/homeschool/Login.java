/*
 * Lets a parent, teacher or dual-role user sign in with a phone number and password, then loads
 * the session into the shared Data singleton and moves to the next screen. onClick checks the
 * fields and calls login, which asks BaseDataService on a worker thread and branches on the
 * returned code. Parent and teacher results are saved through saveUserInfo or saveTeacherInfo,
 * then getRedPoint and a contact loader start their own threads; the contact loader signs into the
 * chat service and opens MainFrameActivity. Dual-role results go to a role chooser instead. Worker
 * threads reach the UI through runOnUiThread or mHandler.
 */
package com.valnenix.homeschool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.config.Text;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.el.utils.TextEl;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.tp.AppRoleChooseActivity;
import com.valnenix.tp.MainFrameActivity;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.SystemUtil;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.example.jpushdemo.ExampleUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.adapter.DataEU;
import com.hyphenate.easeui.domain.EaseUser;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles both clickable views by switching on the view id, so the activity registers
 * itself as their listener.
 */
public class Login extends Activity implements View.OnClickListener {
    private EditText phone;
    private EditText password;
    private Button bt_login;
    private Context context;
    /**
     * Created together with the activity on the main thread, so anything posted to it runs on the
     * UI thread. DialogUtils and ProgressDialogEx are given it so that worker threads can show
     * popups and open or close the dialog.
     */
    private Handler mHandler = new Handler();
    /**
     * Shared by login and both contact loaders. login opens it; it is closed by login's failure
     * branches, by the dual-role branch, or by the finally blocks and chat-login callbacks of the
     * contact loaders.
     */
    private ProgressDialogEx mProgressDialogEx;
    private TextView findmima;
    private boolean t1 = false;
    private boolean t2 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before super.onCreate and setContentView, because
        // window features must be set before any content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        SystemUtil.initState(this, R.id.ll_bar);
        context = this;
        // context must be assigned first, because the dialog is built from it and from the
        // handler.
        mProgressDialogEx = new ProgressDialogEx(context, mHandler);
        initView();
        initClick();
        String str_phone = SharedPreferencesUtils.getString(context,
                "loginName", "");
        String str_pwd = SharedPreferencesUtils.getString(context, "passWord",
                "");
        // The saved phone fills the field only when both a phone and a password were saved; the
        // password field is never filled in.
        if (!TextUtils.isEmpty(str_phone) && !TextUtils.isEmpty(str_pwd)) {
            phone.setText(str_phone);
            
        }

        
        //中央服务器注销
        ExampleUtil.getInstence().setAlias("");
    }

    /**
     * Sends both the login button and the forgot-password text to this activity's onClick.
     */
    private void initClick() {
        bt_login.setOnClickListener(this);
        findmima.setOnClickListener(this);
    }
    private void initView() {

        phone = (EditText) findViewById(R.id.phone);
        password = (EditText) findViewById(R.id.password);
        bt_login = (Button) findViewById(R.id.bt_login);
        findmima = (TextView) findViewById(R.id.findmima);
    }

    @Override
    public void onClick(View v) {
        // The login checks run in order: empty phone, phone format through TextEl.isMobileNO, then
        // empty password. For example "12ab" passes the first check, fails the second and shows
        // the format popup. Each failure shows its popup through mHandler and breaks, so login is
        // reached only after all three pass.
        switch (v.getId()) {
            case R.id.bt_login:
                String loginName = phone.getText().toString();
                if (loginName.isEmpty()) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler,
                            "请输入手机号!");
                    break;
                }
                boolean isPhone = TextEl.isMobileNO(loginName);
                if (!isPhone) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler,
                            "请输入正确的手机号！");
                    break;
                }
                String passWord = password.getText().toString();
                if (passWord.isEmpty()) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler,
                            "请输入密码!");
                    break;
                }
                // The type value 1 is passed to BaseDataService.loginUser unchanged.
                login(loginName, passWord, 1);
                break;
            case R.id.findmima:

                // overridePendingTransition comes after startActivity, so the slide animation
                // applies to the forgot-password screen that was just started.
                Intent intent = new Intent(this, Activity_ForgetSecret.class);
                startActivity(intent);
                overridePendingTransition(R.anim.base_slide_right_in,
                        R.anim.base_slide_remain);
                break;
        }
    }
    // 获取登录地址并且保存账号密码，并跳转到总页面
    private void login(final String loginName, final String passWord, final int type) {
        // The request runs on a new thread so the UI thread is not blocked. The progress dialog is
        // shown first, through its handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                	    mProgressDialogEx.simpleModeShowHandleThread();
                        final JSONObject jsonData = BaseDataService.loginUser(
                                loginName, passWord, type);
                        // Each code has its own if block, but the values are distinct, so at most
                        // one branch runs: 100 parent, 101 wrong credentials, 102 teacher, 103
                        // dual role, anything else a parse-fault popup.
                        int code = jsonData.getInt("code");
                        //家长角色
                        if ( code == 100) {
                            // The credentials are stored before anything else. onResume reads the
                            // phone back, and getFamilyContact reads the stored password to decide
                            // whether to sign into chat.
                            SharedPreferencesUtils.put(context, "loginName",
                                    loginName);
                            SharedPreferencesUtils.put(context, "passWord",
                                    passWord);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    phone.setText(loginName);
                                    
                                }
                            });
                            
                            // doubleIdentify is cleared in case an earlier dual-role login left it
                            // set in the singleton. flag and role are both 1 for a parent.
                            Data.getInstance().doubleIdentify = false;
                            // 1家长
                            Data.getInstance().flag = 1;
                            Data.getInstance().role = 1;
                            final JSONObject obj = jsonData.getJSONObject("result");
                            final Map map = JsonUtils.parseJson(obj);
                            // saveUserInfo has to run before getRedPoint, the alias call and
                            // getFamilyContact, because all three read userId or studentId from
                            // Data, and it is what fills those fields.
                            saveUserInfo(map);
                            
                            // getRedPoint runs on its own thread and is not waited for. When it
                            // finishes, its noticeNum replaces the unReadNum that saveUserInfo
                            // stored from UnReadNum.
                            getRedPoint(Data.getInstance().userId,Data.getInstance().studentId);
                            //中央服务器注册
                            ExampleUtil.getInstence().setAlias(Data.getInstance().userId);
                            

                            //获取联系人列表
                    		getFamilyContact(Data.getInstance().studentId,Data.getInstance().userId);
                         // 如果发现密码是初始密码000000则跳转到修改密码界面保存修改后的密码
                          
                                if (passWord.equals("000000")) {
                                    // With the initial password the modify-secret screen opens and
                                    // Login finishes. getFamilyContact is already running, but it
                                    // returns before the chat login when it sees the same stored
                                    // password, so it does not also open MainFrameActivity.
                                    // Otherwise the dialog stays up until getFamilyContact closes
                                    // it.
                                    Intent mIntent = new Intent(context,
                                            Activity_Family_ModifySecret.class);
                                    startActivity(mIntent);
                                    finish();
                                } 
                            
                            overridePendingTransition(R.anim.base_slide_right_in,
                                    R.anim.base_slide_remain);
                        }
                        //家长角色登陆失败
                        if (code == 101) {
                            // Wrong credentials close the dialog and keep the activity open so the
                            // user can try again.
                            DialogUtils.showPopMsgInHandleThread(context,mHandler, "手机号或密码错误");
                            mProgressDialogEx.closeHandleThread();
                        }
                        // 老师角色
                        if (code == 102) {
                            // 保存手机号和密码，注意可能存在密码是初始密码的情况
                            SharedPreferencesUtils.put(context, "loginName",
                                    loginName);
                            SharedPreferencesUtils.put(context, "passWord",
                                    passWord);
                            // Everything after the credentials are saved runs on the UI thread.
                            // The JSONException from reading "result" is therefore caught and
                            // printed here, and never reaches the outer catch.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    phone.setText(loginName);
                                    // 单身份老师用户
                                    Data.getInstance().doubleIdentify = false;
                                    // 2代表老师角色
                                    Data.getInstance().flag = 2;
                                    Data.getInstance().role = 2;
                                    JSONObject obj = null;

                                    try {
                                        obj = jsonData.getJSONObject("result");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    final Map map = JsonUtils.parseJson(obj);
                                    // saveTeacherInfo fills teacherUserId and teacherhxAccount,
                                    // which the next lines and getTeacherContact read. A teacher's
                                    // red-point request passes an empty student id.
                                    saveTeacherInfo(map);
                                    getRedPoint(Data.getInstance().teacherUserId,"");
                                   //中央服务器注册
                                    ExampleUtil.getInstence().setAlias(Data.getInstance().teacherUserId);
                                  //获取联系人列表
                            		getTeacherContact(Data.getInstance().teacherUserId);
                                    // 如果发现密码是初始密码000000则跳转到修改密码界面保存修改后的密码
                                        if (passWord.equals("000000")) {
                                            // This is the same initial-password redirect as in the
                                            // parent branch.
                                            Intent mIntent = new Intent(context,
                                                    Activity_Family_ModifySecret.class);
                                            startActivity(mIntent);
                                            finish();
                                        }
                                    
                                    overridePendingTransition(R.anim.base_slide_right_in,
                                            R.anim.base_slide_remain);
                                }
                            });
                        }
                        // 当前角色是双重身份，弹出让用户选择登录那个角色界面
                        if (code == 103) {
                            // A dual-role login sets role 3 and leaves flag as it was. Neither the
                            // red-point request nor a contact load starts here.
                            Data.getInstance().doubleIdentify = true;
                            SharedPreferencesUtils.put(context, "loginName",
                                    loginName);
                            SharedPreferencesUtils.put(context, "passWord",
                                    passWord);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    phone.setText(loginName);
                                }
                            });
                            //3-双重的角色
                            Data.getInstance().role = 3;
                            // Entry 0 is read as the parent/student record and entry 1 as the
                            // teacher record, so the array must hold at least two entries.
                            JSONArray jsonArray = jsonData.getJSONArray("results");
                            List list = JsonUtils.parseJsonArray(jsonArray);
                            Map studentMap = (Map) list.get(0);
                            saveUserInfo(studentMap);
                            //Data传递值
                            Data.getInstance().parentId = studentMap.get("parentId").toString();
                			Data.getInstance().studentIcon = studentMap.get("studentIcon").toString();
                			Data.getInstance().studentCode = studentMap.get("studentCode").toString();
                			Data.getInstance().usericon = studentMap.get("icon").toString();
                			Data.getInstance().sex = new Integer(studentMap.get("sex").toString());
                			Data.getInstance().studentId = studentMap.get("studentId").toString();
                			Data.getInstance().userId = studentMap.get("userId").toString();
                			Data.getInstance().relation = studentMap.get("relation").toString();
                			Data.getInstance().studentName = studentMap.get("studentName").toString();
                			Data.getInstance().username = studentMap.get("userName").toString();
                			Data.getInstance().schoolId = studentMap.get("schoolId").toString();
                			Data.getInstance().studentClass = studentMap.get("studentClass").toString();
                			Data.getInstance().studentSchool = studentMap.get("studentSchool").toString();
                			Data.getInstance().mobile = studentMap.get("mobile").toString();
                			Data.getInstance().loginName = studentMap.get("loginName").toString();
                			Data.getInstance().parenthxAccount = studentMap.get("emobCode").toString();
                            // saveTeacherInfo also writes studentSchool, from the teacher record's
                            // "school" key. After it runs, studentSchool holds that value instead
                            // of the one set just above.
                            Map teacherMap = (Map) list.get(1);
                            saveTeacherInfo(teacherMap);
                            // put infomation into Data
                            Data.getInstance().teacherUserId = teacherMap.get("userId").toString();
                			Data.getInstance().teachericon = teacherMap.get("icon").toString();
                			Data.getInstance().teacherUsername = teacherMap.get("userName").toString();
                			Data.getInstance().teacherMobile = teacherMap.get("mobile").toString();
                			Data.getInstance().teacherLoginName = teacherMap.get("loginName").toString();
                			// 如果发现密码是初始密码000000则跳转到修改密码界面保存修改后的密码
                                if (passWord.equals("000000")) {
                                    Intent mIntent = new Intent(context,Activity_Family_ModifySecret.class);
                                    startActivity(mIntent);
                                } else {
                                // 跳转到角色选择界面
                                Intent mIntent = new Intent(Login.this,AppRoleChooseActivity.class);
                                startActivityForResult(mIntent, 0);


                                }
                                overridePendingTransition(R.anim.base_slide_right_in,R.anim.base_slide_remain);
                                // This branch closes the dialog itself, because no contact loader
                                // runs afterwards to close it.
                                mProgressDialogEx.closeHandleThread();
                                finish();
                        }
                        // Codes outside 100–103, such as 99 or 104, show the parse-fault popup and
                        // close the dialog.
                        if (code < 100 || code > 103) {
                            DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
                            mProgressDialogEx.closeHandleThread();
                        }
                     
                } catch (NetConnectionException e) {
                        // Only network and JSON failures are caught here. Each shows its popup and
                        // closes the dialog. Other exceptions, such as a missing map key reaching
                        // toString, are not handled by these blocks.
                        DialogUtils.showPopMsgInHandleThread(context, mHandler,
                                "网络未连接！");
                    mProgressDialogEx.closeHandleThread();
                    e.printStackTrace();
                } catch (JSONException e) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
                    mProgressDialogEx.closeHandleThread();
                    e.printStackTrace();
                }
            }


        }).start();
    }
    /**
     * 获取小红点数据并保存
     * 
     * @param userId
     */
    protected void getRedPoint(final String userId,final String studentId) {
        // Fetches five counters into Data on a thread of its own. All five keys must be present as
        // integer text. Network and JSON failures are only printed and leave the earlier counter
        // values in place.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 初始化处理数据
                    JSONObject jsonData = BaseDataService.getredPoint(userId,studentId);
                    
                    Map map = JsonUtils.parseJson(jsonData);
                    // For example, a noticeNum of "3" sets unReadNum to 3, replacing the value
                    // saveUserInfo took from UnReadNum.
                    Data.getInstance().unReadNum = new Integer(map.get("noticeNum").toString());
                    Data.getInstance().qingjia = new Integer(map.get("studentLeaveNum").toString());
                    Data.getInstance().huodong = new Integer(map.get("activityNum").toString());
                    Data.getInstance().shipu = new Integer(map.get("recipeNum").toString());
                    Data.getInstance().kaoqin = new Integer(map.get("kaoqin").toString());
                    
                }catch ( NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }
    /**
     * 保存用户信息
     * 
     * @param map
     */
    public void saveUserInfo(Map map) {
        // Copies each key's value as text, so every listed key must be present in the map. The
        // parent's name goes to familyParent, not to username.
        Data.getInstance().userId = map.get("userId").toString();
        Data.getInstance().studentCode = map.get("studentCode").toString();
        Data.getInstance().schoolId = map.get("schoolId").toString();
        Data.getInstance().studentIcon = map.get("studentIcon").toString();
        Data.getInstance().parentId = map.get("parentId").toString();
        Data.getInstance().studentId = map.get("studentId").toString();
        Data.getInstance().usericon = map.get("icon").toString();
        Data.getInstance().relation = map.get("relation").toString();
        Data.getInstance().studentSchool = map.get("studentSchool").toString();
        Data.getInstance().studentName = map.get("studentName").toString();
        Data.getInstance().mobile = map.get("mobile").toString();
        Data.getInstance().studentClass = map.get("studentClass").toString();
        Data.getInstance().familyParent = map.get("userName").toString();
        
        Data.getInstance().parenthxAccount = map.get("emobCode").toString();
        // This count comes from the login reply and is used until getRedPoint replaces it with
        // noticeNum.
        Data.getInstance().unReadNum = new Integer(map.get("UnReadNum").toString());
        
    }
    /**
     * 保存教师信息
     * 
     * @param map
     */
    public void saveTeacherInfo(Map map) {

        // Fills the teacher fields of Data. It also writes studentSchool, which saveUserInfo
        // writes too, so whichever of the two runs last decides that value.
        Data.getInstance().teachericon = map.get("icon").toString();
        Data.getInstance().teacherSex = new Integer(map.get("sex").toString());
        Data.getInstance().studentSchool = map.get("school").toString();
        Data.getInstance().teacherPosition = map.get("postion").toString();
        Data.getInstance().teacherUserId = map.get("userId").toString();
        
        Data.getInstance().teacherhxAccount = map.get("emobCode").toString();
        
        Data.getInstance().teacherUsername = map.get("userName").toString();
        Data.getInstance().teacherMobile = map.get("mobile").toString();
        Data.getInstance().teacherLoginName = map.get("loginName").toString();
        Data.getInstance().teacherSchoolId = map.get("schoolId").toString();
        // The cast is unchecked and stores the map's own object, so powerList is the same list
        // that JsonUtils produced for powerCode.
        Data.getInstance().powerList = (List<String>) map.get("powerCode");
	}

	@Override
    protected void onResume() {
        // Runs after onCreate and on every return to this screen. It always sets the phone from
        // the stored loginName, which overrides onCreate's conditional fill and leaves the field
        // empty if nothing was saved.
        super.onResume();

        String loginName = SharedPreferencesUtils.getString(context,
                "loginName", "");
        String passWord = SharedPreferencesUtils
                .getString(context, "passWord", "");
        phone.setText(loginName);
    }
	 /**
     * 获取联系人列表
     */
    private void getFamilyContact(final String studentId, final String userId) {
        // Loads the parent's contacts, then signs into the chat service and opens the main screen.
        // Only code 100 is handled; any other code sets nothing and shows no popup, and the
        // finally block still closes the dialog.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 初始化处理数据
                    JSONObject jsonData = BaseDataService.getContacts(studentId, userId);
                    int code = jsonData.getInt("code");
                    if (code == 100) {
                        JSONArray jsonArray = jsonData.getJSONArray("results");
                        // The list is cleared before it is filled again, so repeated logins do not
                        // pile up duplicate contacts.
                        Data.getInstance().userContactList.clear();
                        List teacherList = JsonUtils.parseJsonArray(jsonArray);
                        for (int k = 0; k < teacherList.size(); k++) {
                            Map contactMap = (Map)teacherList.get(k);
                            String avatar = contactMap.get("icon").toString();
                            String username = contactMap.get("name").toString();
                            String phone =  contactMap.get("phone").toString();
                            String position =  contactMap.get("postion").toString();
                            String contactUserId =  contactMap.get("userId").toString(); 
                            String remark =  contactMap.get("remarks").toString();
                            String emobCode = contactMap.get("emobCode").toString();
                            // The text "null" from the map becomes an empty chat code.
                            if(emobCode.equals("null")){
                        		emobCode = "";
                        	}
                            EaseUser user = new EaseUser(username);
                            user.setAvatar(avatar);
                            user.setPhone(phone);
                            user.setNick(username);
                            user.setUserId(contactUserId);
                            user.setPosition(position);
                            user.setRemark(remark);
                            user.setEmobCode(emobCode);
                            // Type 2 follows the convention used in getTeacherContact, where 2
                            // marks a teacher contact.
                            user.setType(2);
                            Data.getInstance().userContactList
                                    .add(user);
                        }
                     
                        // 将数据保存到easeUI里
                        DataEU.getInstance().userContactList = Data.getInstance().userContactList;
                        if (SharedPreferencesUtils.getString(context, "passWord", "").equals("000000")) return; // the password screen is already on
                        //登陆环信服务器
                        EMClient.getInstance().logout(true);
                        // Any current chat session is logged out before the parent account logs
                        // in. onError only shows a popup, and the dialog is then left to the
                        // finally block.
                        EMClient.getInstance().login(Data.getInstance().parenthxAccount, "111", new EMCallBack() {

                            @Override
                            public void onSuccess() {
                            	// On success the dialog is closed, groups and conversations are
                            	// loaded and the profile is requested. The screen change is then
                            	// posted to the main thread, with mark 1 for a parent.
                            	mProgressDialogEx.closeHandleThread();
                                Log.d("TAG", "login: onSuccess");
                                EMClient.getInstance().groupManager().loadAllGroups();
                                EMClient.getInstance().chatManager().loadAllConversations();
                                DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 进入主页面
                                        Intent mIntent = new Intent(Login.this, MainFrameActivity.class);
                                        mIntent.putExtra("mark", 1);
                                        startActivityForResult(mIntent, 0);
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onProgress(int progress, String status) {
                                Log.d("TAG", "login: onProgress");
                            }

                            @Override
                            public void onError(final int code, final String message) {
                                Log.d("TAg", "login: onError: " + code);
                                DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ChatLoginFault);
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接！");
                    e.printStackTrace();
                } catch (JSONException e) {
                    DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
                    e.printStackTrace();
                } finally {
                    // Runs on every exit from the try, including the early return for the initial
                    // password and any non-100 code.
                    mProgressDialogEx.closeHandleThread();
                }
            }
        }).start();
    }
    
    /**
     * 老师获取联系人列表
    */
   private void getTeacherContact(final String UserId) {
        // Works like getFamilyContact, except that each entry carries a type, and the chat login
        // is posted to run on the main thread.
        new Thread(new Runnable() {
           public void run() {
               try {
                   // 初始化处理数据
                   JSONObject jsonData = BaseDataService.getContactsTeacher(UserId);
                   int code = jsonData.getInt("code");
                   if (code == 100) {
                       
                	   Data.getInstance().teacherContactList.clear();
                       JSONArray jsonArray = jsonData.getJSONArray("results");
                       
                       List teacherList = JsonUtils.parseJsonArray(jsonArray);
                       for (int k = 0; k < teacherList.size(); k++) {
                            Map contactMap = (Map)teacherList.get(k);
                            
                            //type=1 家长
                            //type=2 老师
                            int type = new Integer(contactMap.get("type").toString());
                            String username = contactMap.get("studentName").toString();
                            
                            EaseUser user = new EaseUser(username);
                            
                            if(type == 1){
                            	//家长信息
                             	   String avatar = contactMap.get("icon").toString();
                                   String phone =  contactMap.get("phone").toString();
                                   String relativeShip =  contactMap.get("relativeShip").toString();
                                   String studentId =  contactMap.get("studentId").toString(); 
                                   String userId =  contactMap.get("userId").toString(); 
                                   String studentClass =  contactMap.get("studentClass").toString(); 
                                   String parentName =  contactMap.get("parentName").toString();
                                   String remark =  contactMap.get("remarks").toString();
                                   String emobCode = contactMap.get("emobCode").toString();
                                   if(emobCode.equals("null")){
                                		emobCode = "";
                                	}
                                   
                                   user.setAvatar(avatar);
                                   user.setPhone(phone);
                                   user.setNick(username);//nickname
                                   //家长的信息
                                   user.setStudentName(username);
                                   user.setNickname(username);
                                   user.setParentName(parentName);
                                   user.setRelativeShip(relativeShip);
                                   user.setStudentClass(studentClass);
                                   user.setStudentId(studentId);
                                   user.setUserId(userId);
                                   user.setRemark(remark);
                                   user.setType(1);
                                   user.setEmobCode(emobCode);
                            }else{
                            		//老师信息
	                            	String avatar = contactMap.get("icon").toString();
	                                String phone =  contactMap.get("phone").toString();
	                                String position =  contactMap.get("postion").toString();
	                                String userId =  contactMap.get("userId").toString(); 
	                                String remark =  contactMap.get("remarks").toString();
	                                String emobCode = contactMap.get("emobCode").toString();
		                            if(emobCode.equals("null")){
		                            	emobCode = "";
		                            }
	                                user.setAvatar(avatar);
	                                user.setPhone(phone);
	                                user.setNick(username);//nickname
	                                //老师的信息
	                                user.setUserId(userId);
	                                user.setPosition(position);
	                                user.setRemark(remark);
	                                user.setEmobCode(emobCode);
	                                user.setType(2);
                            }
                            
                            Data.getInstance().teacherContactList.add(user);
                              
                       }
                       // DataEU receives the same list object as Data.teacherContactList, so later
                       // changes to it are visible in both. Any family list assigned earlier is
                       // replaced.
                       DataEU.getInstance().userContactList = Data.getInstance().teacherContactList;
                       // The finally block below can close the dialog before this posted runnable
                       // runs; onSuccess closes it again.
                       mHandler.post(new Runnable() {
                           public void run() {
                        	   //登陆环信服务器
                               EMClient.getInstance().logout(true);
                               EMClient.getInstance().login(Data.getInstance().teacherhxAccount, "111", new EMCallBack() {

                                   @Override
                                   public void onSuccess() {
                                       Log.d("TAG", "login: onSuccess");
                                       mProgressDialogEx.closeHandleThread();
                                       EMClient.getInstance().groupManager().loadAllGroups();
                                       EMClient.getInstance().chatManager().loadAllConversations();
                                       DemoHelper.getInstance().getUserProfileManager().asyncGetCurrentUserInfo();
                                       mHandler.post(new Runnable() {
                                           @Override
                                           public void run() {
                                               // 进入主页面
                                        	   //mark 老师
                                               Intent mIntent = new Intent(Login.this, MainFrameActivity.class);
                                               // mark 2 marks the teacher entry into the main
                                               // screen; the family loader passes 1.
                                               mIntent.putExtra("mark", 2);
                                               startActivityForResult(mIntent, 0);
                                           	  	finish();
                                           }
                                       });
                                   }

                                   @Override
                                   public void onProgress(int progress, String status) {
                                       Log.d("TAG", "login: onProgress");
                                   }

                                   @Override
                                   public void onError(final int code, final String message) {
                                       Log.d("TAg", "login: onError: " + code);
                                       DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ChatLoginFault);
                                   }
                               });
                           }
                       });
                   }
               } catch (NetConnectionException e) {
                   DialogUtils.showPopMsgInHandleThread(context, mHandler, "网络未连接！");
                   e.printStackTrace();
               } catch (JSONException e) {
                   DialogUtils.showPopMsgInHandleThread(context, mHandler, Text.ParseFault);
                   e.printStackTrace();
               } finally {
                   mProgressDialogEx.closeHandleThread();
               }

           }
        }).start();
   }
}
