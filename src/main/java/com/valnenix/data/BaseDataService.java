/*
 * Wraps each server call in a static method that turns its Java arguments into a list of
 * NameValuePairEx entries and hands that list to HttpClientUtils, with a URL built from
 * Define.BASEURL plus a fixed endpoint path. Text values become TYPE_STRING pairs, and image paths
 * read from caller-supplied maps become TYPE_FILE pairs. Eight methods use requestByPost: login,
 * the three password calls, the two icon uploads, verification and getBanner; every other method
 * uses requestByGet. The class keeps no fields, so each call builds its own list, calls can run in
 * any order, and they share only the base URL. The returned JSONObject is passed back unread, and
 * no method catches the NetConnectionException it declares.
 */
package com.valnenix.data;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.net.HttpClientUtils;
import com.valnenix.utils.net.NameValuePairEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance or static state, so no setup call is needed and one request never changes what
 * another sends; only the static methods are used.
 */
public class BaseDataService {

	/**
	 * Posts the credentials and the numeric account type as three string pairs, in the order name,
	 * password, type. The "" + x idiom turns every argument into text, so a type of 3 is sent as
	 * "3" and a null name or password is sent as the four letters null rather than failing here.
	 */
	public static JSONObject loginUser(String loginName,String passWord,int type)
			throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"loginName", "" +loginName));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"passWord", "" + passWord));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"type", "" + type));
		// The path is appended to Define.BASEURL by plain concatenation, so if BASEURL ended with
		// a slash the URL would contain two slashes in a row; every method in this class relies on
		// the same joining rule.
		JSONObject obj = HttpClientUtils.requestByPost(
				Define.BASEURL + "/eduMgr/member/loginApp.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Posts the user id and the new password under the keys userId and newPwd. The string keys,
	 * not the Java parameter names, are what gets sent, so renaming a parameter is harmless but
	 * changing a key is not.
	 */
	public static JSONObject resetPassWord(String userId,String newPwd) throws NetConnectionException{
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"userId", ""
				+ userId));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPwd", ""
				+ newPwd));
		
		
			JSONObject jsonobj = HttpClientUtils
					.requestByPost(
							Define.BASEURL
									+ "/eduMgr/member/resetPassWord.do",
							nameValuePairs);
		
		return jsonobj;
	}
	
	/**
	 * Posts a phone number and a new password, with the password under the key newPassWord rather
	 * than the newPwd used by resetPassWord.
	 */
	public static JSONObject forgetPassWord(String phone,String newPassWord) throws NetConnectionException{
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"phone", ""
				+ phone));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPassWord", ""
				+ newPassWord));
		
		
			JSONObject jsonobj = HttpClientUtils
					.requestByPost(
							Define.BASEURL
									+ "/eduMgr/member/forgetPassWord.do",
							nameValuePairs);
		
		return jsonobj;
	}
	
	/**
	 * Sends one string pair for the student id, then one TYPE_FILE pair for each element of imgs,
	 * in list order. An empty list still sends the request, carrying only studentId.
	 */
	public static JSONObject setIcon(String studentId, List imgs) throws NetConnectionException, JSONException {


		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		 nameValuePairs.add(new
		 NameValuePairEx(NameValuePairEx.TYPE_STRING, "studentId", ""+studentId));

		for (int k = 0; k < imgs.size(); k++) {

			// Each element must be a Map with a path entry. A non-Map element throws
			// ClassCastException, and a missing path makes toString throw NullPointerException,
			// both before any request is made.
			String path = ((Map) (imgs.get(k))).get("path").toString();

			// Every file goes under the same key Img0, so with two maps in imgs the list ends up
			// holding two Img0 file pairs, one after the other.
			nameValuePairs
					.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
							"Img0", path));

			
		}
		
		
			JSONObject jsonobj = HttpClientUtils
					.requestByPost(
							Define.BASEURL
									+ "/eduMgr/member/setIcon.do",
							nameValuePairs);
		
		return jsonobj;
	}
	
	/**
	 * Uses the same loop and the same map and path rules as setIcon, but is keyed by userId and
	 * posts to teacherIcon.do.
	 */
	public static JSONObject teacherIcon(String userId, List imgs) throws NetConnectionException, JSONException {


		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		 nameValuePairs.add(new
		 NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", ""+userId));

		for (int k = 0; k < imgs.size(); k++) {

			// Any failure here, whether a wrong element type or a missing path, throws before the
			// HTTP call, so nothing is sent for a partly bad list.
			String path = ((Map) (imgs.get(k))).get("path").toString();

			nameValuePairs
					.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
							"Img0", path));

			
		}
		
		
			JSONObject jsonobj = HttpClientUtils
					.requestByPost(
							Define.BASEURL
									+ "/eduMgr/member/teacherIcon.do",
							nameValuePairs);
		
		return jsonobj;
	}
	
	/**
	 * Posts under the LogisticalMgr path prefix rather than eduMgr, and sends the number under the
	 * key mobile. It shares the newPassWord key with forgetPassWord.
	 */
	public static JSONObject findPassWord(String mobile,String newPassWord) throws NetConnectionException{
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,"mobile", ""
				+ mobile));
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "newPassWord", ""
				+ newPassWord));
		
		
			JSONObject jsonobj = HttpClientUtils
					.requestByPost(
							Define.BASEURL
									+ "/LogisticalMgr/member/findPassWord.do",
							nameValuePairs);
		
		return jsonobj;
	}
	
	/**
	 * Takes no input. The empty list is still built because requestByPost takes one, and it is
	 * sent to the LogisticalMgr prefix.
	 */
	public static JSONObject getBanner() throws NetConnectionException,JSONException{
	
		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		
		JSONObject obj = HttpClientUtils.requestByPost(
				Define.BASEURL + "/LogisticalMgr/main/getBanner.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Pages through a teacher's notices by GET. pageSize and pageNum are sent as decimal text, so
	 * 10 and 2 go out as "10" and "2". Nothing checks their range here, so zero or negative values
	 * reach the server as given.
	 */
	public static JSONObject teachergetNotice(String userId,int pageSize,int pageNum)
			throws NetConnectionException, JSONException {


		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/teachergetNotice.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * The parent-side notice list uses the same paging fields as teachergetNotice, plus studentId,
	 * userId and a constant pair.
	 */
	public static JSONObject getNotice(String studentId, int pageSize,
			int pageNum, String userId) throws NetConnectionException,
			JSONException {


		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		// The platform pair is fixed to android and is always added first, ahead of the caller's
		// values.
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"platform", "android"));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", ""+studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId",  ""+userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));
	
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/main/getNotice.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Sends the user, student and notice ids by GET under the signUpNotice.do endpoint. Each is
	 * stringified with "" +, so a null id is sent as the text null.
	 */
	public static JSONObject signUpNotice(String userId,String studentId,String noticeId)
			throws NetConnectionException, JSONException {


		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"noticeId", "" + noticeId));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/signUpNotice.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * The pairs are added in a different order from the parameters, starting with studentId. The
	 * date string is passed through unformatted and unchecked, so its format is up to the caller.
	 */
	public static JSONObject getRecipe(String userId,String date,String schoolId,String studentId)
			throws NetConnectionException, JSONException {


		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"date", "" + date));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" + userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"schoolId", "" + schoolId));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/main/getRecipe.do",
				nameValuePairExs);
		return obj;
	}

	
	/**
	 * Sends a paged activity list query for one student, where studentId is added before userId.
	 * Paging values are converted the same way as in teachergetNotice.
	 */
	public static JSONObject getActivityList(String userId,String studentId, int pageSize,
			int pageNum) throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId" , "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/main/getActivityList.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * The teacher variant of getActivityList carries only userId and the paging pair, with no
	 * student id.
	 */
	public static JSONObject teachergetActivityList(String userId, int pageSize,
			int pageNum) throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/main/teachergetActivityList.do",
				nameValuePairExs);
		return obj;
	}
	
	
	/**
	 * Submits a leave request with five string pairs. Start and end dates and the free text go out
	 * as given, so an end date earlier than the start date is not caught here.
	 */
	public static JSONObject studentLeave(String userId, String studentId, String startDate,
			String endDate,String content) throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"startDate", "" + startDate));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"endDate", "" + endDate));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"content", "" + content));
		
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/studentLeave.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Uses the same four fields as getActivityList, studentId first, sent to
	 * getStudentLeaveList.do.
	 */
	public static JSONObject getStudentLeaveList(String userId,  String studentId, int pageSize,
			int pageNum) throws NetConnectionException, JSONException {
		

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageSize", "" + pageSize));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"pageNum", "" + pageNum));

		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/getStudentLeaveList.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Unlike the other parent calls, this one is keyed by studentCode rather than studentId. The
	 * month string is sent exactly as the caller formats it.
	 */
	public static JSONObject parentAttendanceListByMonth(String studentCode, String month)
			throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentCode", "" + studentCode));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"month", "" +month));
		
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/parentAttendanceListByMonth.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Adds userId before studentId, although the parameters arrive in the opposite order.
	 */
	public static JSONObject parentTjDay(String studentId,String userId)
			throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", "" +userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"studentId", "" + studentId));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/parentTjDay.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * A single day string and the teacher's userId are sent by GET. The day is not parsed or
	 * checked here.
	 */
	public static JSONObject teacherAttendanceListByday(String userId, String day)
			throws NetConnectionException, JSONException {

		List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();

		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"userId", ""+userId));
		nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"day", ""+day));
		
		JSONObject obj = HttpClientUtils.requestByGet(
				Define.BASEURL + "/eduMgr/member/teacherAttendanceListByday.do",
				nameValuePairExs);
		return obj;
	}
	
	/**
	 * Sends only the parentId pair by GET and returns the server's JSON unchanged.
	 */
	public static JSONObject getStudentList(String parentId)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "parentId", "" + parentId));

        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/member/getStudentList.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Sends the chosen student id together with the parent id, in that order, to
	 * changeStudentDefault.do.
	 */
	public static JSONObject changeStudentDefault(String studentId, String parentId)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentId", "" + studentId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
        		"parentId", "" + parentId));

        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/member/changeStudentDefault.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Sends the new phone number by GET. No format check is made here, so any string, including
	 * null turned into text, reaches the server.
	 */
	public static JSONObject resetPhone(String userId, String phone)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "phone", "" + phone));


        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/member/resetPhone.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Sends feedback text tied to a student id. The content is stringified like every other value,
	 * so null becomes the text null.
	 */
	public static JSONObject feedback(String studentId, String content)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentId", "" + studentId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "content", "" + content));


        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/member/feedback.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Builds five string pairs for an invitation, in the order userId, parentName, relativeName,
	 * phone, attentions, and sends them to the eduMgr/main path.
	 */
	public static JSONObject  addInvite(String userId, String parentName,String relativeName,String phone,String attentions)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "parentName", "" + parentName));
        
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "relativeName", "" +relativeName));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "phone", "" + phone));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "attentions", "" + attentions));
        

        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/main/addInvite.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Sends the userId pair by GET to the main path, not the member path.
	 */
	public static JSONObject getInviteList(String userId)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));

        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/main/getInviteList.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Takes no input and sends an empty parameter list by GET, so every call produces the same
	 * request.
	 */
	public static JSONObject getRelative()
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
      
        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/main/getRelative.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Sends the phone number and the code as two string pairs to sendAddInviteCode.do.
	 */
	public static JSONObject sendAddInviteCode(String phone,String code)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairExs = new ArrayList<NameValuePairEx>();
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "phone", "" + phone));
        nameValuePairExs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "code", "" + code));

        JSONObject obj = HttpClientUtils.requestByGet(
                Define.BASEURL + "/eduMgr/main/sendAddInviteCode.do",
                nameValuePairExs);
        return obj;
    }
	
	/**
	 * Posts the identity text fields, then attaches up to the images whose map type is 1 or 2. The
	 * pairs go in the order userId, realName, empNo, idCard, which differs from the parameter
	 * order, where idCard comes before empNo.
	 */
	public static JSONObject verification(String userId, String realName, String idCard,String empNo,List img)
            throws NetConnectionException, JSONException {


        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
        
        nameValuePairs
                .add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "userId", ""
                        + userId));
        nameValuePairs
        .add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "realName", ""
                + realName));
        nameValuePairs
        .add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "empNo", ""
                + empNo));
        nameValuePairs
        .add(new NameValuePairEx(NameValuePairEx.TYPE_STRING, "idCard", ""
                + idCard));
        // Walks every map in img in order. An empty list sends only the four text fields.
        for(int k=0;k<img.size();k++){
        	
        	Map map  = (Map) img.get(k);
        	
        	// The type entry is read through toString and parsed as an integer, so "2" gives 2. A
        	// missing type throws NullPointerException, and text such as "a" throws
        	// NumberFormatException, before any request goes out.
        	int type = new Integer(map.get("type").toString());
        	// Type 1 is sent under the key Img0. The path is read only inside a matching branch,
        	// so maps of any other type, such as 3, are skipped without needing a path.
        	if(type==1){
	           
        		String path = map.get("path").toString();
        		
        		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
    					"Img0", path));
        		
	         }
        	
        	// Type 2 is sent under the key Img1. Two maps with the same type produce two file
        	// pairs with the same key.
        	if(type==2){
	           
        		String path = map.get("path").toString();
        		
        		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_FILE,
    					"Img1", path));
        		
	         }
        	
        }
        
        // Posts to the LogisticalMgr prefix, like findPassWord and getBanner.
        JSONObject jsonobj = HttpClientUtils.requestByPost(
                Define.BASEURL + "/LogisticalMgr/member/verification.do",
                nameValuePairs);
        
        return jsonobj;
    }
	
	/**
	 * Sends the caller's version number by GET so the server can answer with its version data.
	 */
	public static JSONObject getVersionInfo(double version)
			throws NetConnectionException, JSONException {
		
		List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();
		
		// The double is turned into text by string concatenation, so 1.5 is sent as "1.5" and a
		// whole number such as 2 is sent as "2.0".
		nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
				"version",  version+""));
		
		JSONObject jsonobj = HttpClientUtils.requestByGet(Define.BASEURL
				+ "/LogisticalMgr/main/getVersionInfo.do",
				nameValuePairs);
		return jsonobj;
	}
	
	/**
	 * Pages the leave list for a teacher, with paging text formed as in teachergetNotice.
	 */
	public static JSONObject getStudentLeaveListByTeacher(String userId,int pageSize,int pageNum)
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "pageSize", "" + pageSize));
       
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "pageNum", "" + pageNum));

        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/getStudentLeaveListByTeacher.do",
                        nameValuePairs);

        return jsonobj;
    }
	
	/**
	 * Sends studentId before userId, matching the parameter order, to getContacts.do.
	 */
	public static JSONObject getContacts(String studentId,String userId) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentId", "" + studentId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/getContacts.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * Sends the writer's id, the target user's id and the remark text, in that order, by GET.
	 */
	public static JSONObject addRemark(String userId,String markUserId,String content) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "markUserId", "" + markUserId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "content", "" + content));
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/addRemark.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * Sends the teacher's userId and a month string, which is passed through unformatted.
	 */
	public static JSONObject teacherTjList(String userId,String month) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "month", "" + month));
        
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/teacherTjList.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * The teacher's contact lookup carries only userId.
	 */
	public static JSONObject getContactsTeacher(String userId) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/getContactsTeacher.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * The int type is sent as decimal text, so 1 becomes "1". The values the server accepts are
	 * not checked here.
	 */
	public static JSONObject setStudentLeaveState(String userId,String studentLeaveId,int type) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentLeaveId", "" + studentLeaveId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "type", "" + type));
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/setStudentLeaveState.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * Sends a GET with an empty parameter list to aboutUs.do on the main path.
	 */
	public static JSONObject getAboutUs(String userId) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/main/aboutUs.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * Sends userId then studentId by GET to getredPoint.do.
	 */
	public static JSONObject getredPoint(String userId,String studentId) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentId", "" + studentId));
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/member/getredPoint.do",
                        nameValuePairs);
        return jsonobj;
    }
	
	/**
	 * Adds noticeId first, then userId and studentId, matching the parameter order, and sends them
	 * to setOrder.do on the main path.
	 */
	public static JSONObject setOrder(String noticeId,String userId,String studentId) 
            throws NetConnectionException, JSONException {

        List<NameValuePairEx> nameValuePairs = new ArrayList<NameValuePairEx>();

        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "noticeId", "" + noticeId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "userId", "" + userId));
        nameValuePairs.add(new NameValuePairEx(NameValuePairEx.TYPE_STRING,
                "studentId", "" + studentId));
        JSONObject jsonobj = HttpClientUtils
                .requestByGet(
                        Define.BASEURL
                                + "/eduMgr/main/setOrder.do",
                        nameValuePairs);
        return jsonobj;
    }
}
