// Stand-in for the chat UI kit's contact class com.hyphenate.easeui.domain.EaseUser (Hyphenate / Easemob),
// with the fields this app sets and reads.
package com.hyphenate.easeui.domain;

/**
 * Holds the contact fields this app sets and reads. Each getter returns what its setter last
 * stored, or null before any set; type starts at 0.
 */
public class EaseUser {

	private String username;
	private String nick;
	private String nickname;
	private String avatar;
	private String phone;
	private String userId;
	private String position;
	private String remark;
	private String emobCode;
	private int type;
	private String studentName;
	private String parentName;
	private String relativeShip;
	private String studentClass;
	private String studentId;
	/** Nothing sets the sex: -1 means not known (neither 0 nor 1). */
	private int sex = -1;

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getEmobCode() {
		return emobCode;
	}

	public void setEmobCode(String emobCode) {
		this.emobCode = emobCode;
	}

	/** 1 parent, 2 teacher / staff. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getRelativeShip() {
		return relativeShip;
	}

	public void setRelativeShip(String relativeShip) {
		this.relativeShip = relativeShip;
	}

	public String getStudentClass() {
		return studentClass;
	}

	public void setStudentClass(String studentClass) {
		this.studentClass = studentClass;
	}

	public void setStudentId(String studentId) {
		this.studentId = studentId;
	}

	public int getSex() {
		return sex;
	}
}
