package com.valnenix.data;

import com.hyphenate.easeui.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Session data of the signed-in user, filled at login and read by the screens.
 */
public class Data {

	private static Data instance = new Data();

	public static Data getInstance() {
		return instance;
	}

	// 1 parent, 2 teacher, 3 both
	public int role;
	// side currently shown: 1 parent, 2 teacher
	public int flag;
	public boolean doubleIdentify;
	public int Jpush;

	// parent side
	public String userId;
	public String parentId;
	public String studentId;
	public String studentCode;
	public String studentName;
	public String studentClass;
	public String studentSchool;
	public String studentIcon;
	public String schoolId;
	public String usericon;
	public String relation;
	public String mobile;
	public String username;
	public String familyParent;
	public String loginName;
	public String parenthxAccount;
	public int sex;

	// teacher side
	public String teacherUserId;
	public String teachericon;
	public String teacherUsername;
	public String teacherMobile;
	public String teacherLoginName;
	public String teacherPosition;
	public String teacherSchoolId;
	public String teacherhxAccount;
	public int teacherSex;
	public List<String> powerList;

	// red-point counts
	public int unReadNum;
	public int qingjia;
	public int huodong;
	public int shipu;
	public int kaoqin;

	public List<EaseUser> userContactList = new ArrayList<EaseUser>();
	public List<EaseUser> teacherContactList = new ArrayList<EaseUser>();
}
