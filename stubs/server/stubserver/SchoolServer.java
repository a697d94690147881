/*
 * Stand-in for the school's own server (the "eduMgr" / "LogisticalMgr" back end that
 * com.valnenix.data.BaseDataService calls). The real server cannot be had, so this small
 * replacement answers all 37 URLs of the data layer from an in-memory state, seeded below for each
 * instance. It checks credentials, pages lists, keeps changes and counts from that state.
 * JDK only (com.sun.net.httpserver); binds 127.0.0.1.
 *
 * Conventions: code 100 = done, 101 = refused / nothing found (login: 100 parent, 102 teacher,
 * 103 both roles, 101 wrong). Paged lists answer 100 with a page, or 101 with an empty "results"
 * when the page is empty. Images (seeded and uploaded) are served under the relative paths handed
 * out ("/upload/..."), which the app appends to its image root.
 * Decisions: a menu week runs Sunday..Saturday, as the app's own weekday buttons count it, and
 * holds Mon-Fri menus; menus exist for the current week and MENU_WEEKS weeks either side, any
 * other week (or a bad date) answers 101. Attendance covers the school days (Mon-Fri) of the
 * current and the previous month up to today, plus today itself on any day (arrival always, the
 * leaving time once it has passed); approved leave turns a day into leave. 赵小军 (account
 * 13800000004) has no attendance at all.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.regex.*;
import java.util.zip.*;

public class SchoolServer {

	static final String SCHOOL = "阳光幼儿园", SCHOOL_ID = "1";
	static final double LATEST_VERSION = 2.0;
	static final int MENU_WEEKS = 4;
	static final String[] WEEK = { "星期一", "星期二", "星期三", "星期四", "星期五" };
	/** breakfast, morning dessert, lunch, afternoon dessert, dinner */
	static final String[][] DISHES = {
			{ "小米粥、鸡蛋饼", "牛奶、全麦面包", "南瓜粥、花卷", "豆浆、菜包子", "八宝粥、煮鸡蛋" },
			{ "苹果", "香蕉", "酸奶", "橙子", "葡萄干小蛋糕" },
			{ "米饭、番茄炒蛋、紫菜汤", "米饭、红烧鸡腿、炒青菜", "馒头、土豆炖牛肉、冬瓜汤", "米饭、清蒸鱼、西兰花", "鸡蛋面、肉末茄子" },
			{ "小饼干", "雪梨", "绿豆糕", "西瓜", "热牛奶" },
			{ "青菜肉丝面", "鲜肉小馄饨", "蔬菜粥、小笼包", "米饭、木须肉", "白菜猪肉水饺" } };
	static final String[] RELATIONS = { "爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆" };

	static class Account {
		String mobile, password;
		Account(String mobile, String password) { this.mobile = mobile; this.password = password; }
	}

	static class Parent {
		String userId, parentId, name, relation, icon;
		int sex;
		Account acc;
		Student def; // the default student
		final List<Student> kids = new ArrayList<>();
	}

	static class Teacher {
		String userId, name, postion, cls, icon, emob; // cls: the teacher's class, null for school-wide staff
		int sex;
		List<String> power;
		Account acc;
	}

	/** attends false: no attendance records at all */
	static class Student {
		String id, code, name, cls, icon;
		boolean attends = true;
		final List<Parent> parents = new ArrayList<>();
	}

	/** A notice (type 1 plain or sign-up, type 2 paid) or an activity (type 0); cls null = whole school, staff = teachers only. */
	static class Item {
		String id, title, text, image, price, cls; // price: "0" for a sign-up notice, the fee for a paid one, else null
		LocalDate date;
		int type;
		boolean staff;
	}

	static class Leave {
		String id, start, end, content;
		Student st;
		Parent by;
		LocalDate created;
		int state; // 1 pending, 2 permitted, 3 refused
		Leave(String id, Student st, Parent by, int state, String start, String end, LocalDate created, String content) {
			this.id = id; this.st = st; this.by = by; this.state = state; this.start = start; this.end = end; this.created = created; this.content = content;
		}
	}

	static class Invite {
		Parent by;
		String name, relation, phone;
		List<Student> kids;
		Invite(Parent by, String name, String relation, String phone, List<Student> kids) {
			this.by = by; this.name = name; this.relation = relation; this.phone = phone; this.kids = kids;
		}
	}

	interface Api { Map<String, Object> call(Map<String, String> p, Map<String, byte[]> f); }

	private HttpServer http;
	private ExecutorService pool;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final List<Account> accounts = new ArrayList<>();
	private final List<Parent> parents = new ArrayList<>();
	private final List<Teacher> teachers = new ArrayList<>();
	private final List<Student> students = new ArrayList<>();
	private final List<Item> notices = new ArrayList<>(), activities = new ArrayList<>();
	private final List<Leave> leaves = new ArrayList<>();
	private final List<Invite> invites = new ArrayList<>();
	private final List<Object> banners = new ArrayList<>();
	private final List<Map<String, Object>> feedbacks = new ArrayList<>(), verifications = new ArrayList<>();
	/** remarks: caller|contact -> text; codes: phone -> last SMS code; orders: user|student|notice -> orderNo */
	private final Map<String, String> remarks = new HashMap<>(), codes = new HashMap<>(), orders = new HashMap<>();
	/** read: user|item; signups: student|notice; menuSeen: user|sunday of the week */
	private final Set<String> read = new HashSet<>(), signups = new HashSet<>(), menuSeen = new HashSet<>();
	private int seq = 9000, uploads = 0;

	// ---------------------------------------------------------------- life cycle

	public static SchoolServer start(int port) throws IOException {
		SchoolServer s = new SchoolServer();
		s.seed();
		s.routes();
		s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		s.http.createContext("/", s::serve);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.start();
		return s;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code sent to this phone (what the phone's owner would read), or null. */
	public synchronized String lastCode(String phone) { return codes.get(phone); }

	public static void main(String[] args) throws IOException {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("school server on http://127.0.0.1:" + s.port());
	}

	// ---------------------------------------------------------------- seed

	private void seed() {
		LocalDate today = LocalDate.now();
		Student xm = newStudent("301", "王小明", "大一班", 0x4a90d9), xh = newStudent("302", "王小红", "中二班", 0xe86a92);
		Student hua = newStudent("303", "陈小华", "大一班", 0x50b86c), jun = newStudent("304", "赵小军", "大一班", 0xf5a623);
		jun.attends = false;
		Parent zl = newParent("1001", "张丽", "妈妈", 0, newAccount("13800000001", "abc123"), xm, xh);
		Parent cj = newParent("1003", "陈静", "妈妈", 0, newAccount("13800000003", "abc123"), hua);
		newParent("1004", "赵强", "爸爸", 1, newAccount("13800000004", "000000"), jun);
		Parent ye = newParent("1005", "王建国", "爷爷", 1, newAccount("13800000021", "000000"), xm, xh);
		newTeacher("2001", "李老师", "班主任", "大一班", 0, newAccount("13800000002", "abc123"), "notice", "activity");
		newTeacher("2002", "周老师", "班主任", "中二班", 0, newAccount("13800000012", null));
		newTeacher("2003", "陈静", "配班老师", "中二班", 0, cj.acc, "notice");
		newTeacher("2004", "王园长", "园长", null, 1, newAccount("13800000013", null));
		newTeacher("2005", "刘医生", "保健医生", null, 0, newAccount("13800000014", null)).emob = null;
		invites.add(new Invite(zl, ye.name, ye.relation, ye.acc.mobile, new ArrayList<>(ye.kids)));

		newItem(notices, "408", 1, null, true, "教职工例会通知", null, 0, "本周五下午四点在多功能厅召开全体教职工例会，请准时参加。");
		newItem(notices, "401", 1, null, false, "亲子运动会报名", "0", 1, "本月底举行亲子运动会，欢迎家长和孩子一起参加，请点击下方按钮报名。");
		newItem(notices, "402", 1, "大一班", false, "大一班家长开放日", "0", 2, "下周三上午为大一班家长开放日，欢迎家长来园观摩半日活动。");
		newItem(notices, "403", 1, null, false, "假期安全提醒", null, 3, "假期将至，请家长注意孩子出行和饮食安全，节后按时入园。");
		newItem(notices, "404", 2, null, false, "研学活动费用", "120.00", 4, "研学活动含往返车费、门票和午餐，请在本周内完成缴费。");
		newItem(notices, "405", 2, "大一班", false, "大一班绘本阅读材料费", "35.50", 5, "本学期绘本阅读材料费，请家长缴纳。");
		newItem(notices, "406", 1, "中二班", false, "中二班亲子手工课报名", "0", 6, "周六上午中二班亲子手工课，名额二十组，请点击报名。");
		newItem(notices, "407", 2, "中二班", false, "中二班园服费用", "180.00", 7, "新学期园服两套，请家长缴费。");
		newItem(notices, "409", 1, null, true, "消防安全培训", null, 8, "下周一全体教职工参加消防安全培训与疏散演练。");
		newItem(notices, "410", 1, "大一班", true, "大一班教学计划提交", null, 9, "请大一班老师于本周内提交下月教学计划。");
		newItem(activities, "601", 0, null, false, "种植园里种下小树苗", null, 2, "孩子们在园内种下了十棵小树苗，并给它们挂上了名牌。");
		newItem(activities, "604", 0, "中二班", false, "中二班美食分享会", null, 4, "中二班的小朋友带来了家里的拿手小吃，互相分享。");
		newItem(activities, "602", 0, "大一班", false, "大一班外出活动：动物园一日行", null, 5, "大一班的小朋友在动物园认识了长颈鹿和大熊猫。");
		newItem(activities, "605", 0, null, true, "教师技能大赛", null, 6, "老师们进行了弹唱、绘画和讲故事比赛。");
		newItem(activities, "603", 0, null, false, "文艺汇演精彩回顾", null, 9, "汇演中孩子们表演了舞蹈、合唱和情景剧。");

		leaves.add(new Leave("701", xm, zl, 1, today.plusDays(1) + "", today.plusDays(2) + "", today, "感冒发烧，需要在家休息两天"));
		leaves.add(new Leave("704", hua, cj, 1, today.plusDays(3) + "", today.plusDays(3) + "", today.minusDays(1), "带孩子去医院体检"));
		leaves.add(new Leave("705", xh, zl, 2, today.minusDays(5) + "", today.minusDays(5) + "", today.minusDays(6), "牙疼去看医生"));
		leaves.add(new Leave("702", xm, zl, 2, today.minusDays(10) + "", today.minusDays(9) + "", today.minusDays(12), "回老家参加亲戚婚礼"));
		leaves.add(new Leave("703", xm, zl, 3, today.minusDays(20) + "", today.minusDays(20) + "", today.minusDays(21), "家里有事"));
		banners.add(m("image", seedImage("banner1", 0xff9a3c), "title", "欢迎来到" + SCHOOL));
		banners.add(m("image", seedImage("banner2", 0x5cb85c), "title", "新学期招生火热进行中"));
		banners.add(m("image", seedImage("banner3", 0x5bc0de), "title", "快乐成长每一天"));
	}

	private Account newAccount(String mobile, String password) {
		Account a = new Account(mobile, password);
		accounts.add(a);
		return a;
	}

	private Student newStudent(String id, String name, String cls, int color) {
		Student s = new Student();
		s.id = id; s.code = "2024" + id; s.name = name; s.cls = cls;
		s.icon = seedImage("student" + id, color);
		students.add(s);
		return s;
	}

	private Parent newParent(String userId, String name, String relation, int sex, Account acc, Student... kids) {
		Parent pa = new Parent();
		pa.userId = userId; pa.parentId = String.valueOf(Integer.parseInt(userId) + 4000); pa.name = name; pa.relation = relation; pa.sex = sex; pa.acc = acc;
		pa.icon = seedImage("parent" + userId, 0x8e6fd8);
		for (Student s : kids) {
			pa.kids.add(s);
			s.parents.add(pa);
		}
		pa.def = kids[0];
		parents.add(pa);
		return pa;
	}

	private Teacher newTeacher(String userId, String name, String postion, String cls, int sex, Account acc, String... power) {
		Teacher t = new Teacher();
		t.userId = userId; t.name = name; t.postion = postion; t.cls = cls; t.sex = sex; t.acc = acc; t.emob = "hs_t" + userId;
		t.power = Arrays.asList(power);
		t.icon = seedImage("teacher" + userId, 0x2bb3a8);
		teachers.add(t);
		return t;
	}

	private void newItem(List<Item> list, String id, int type, String cls, boolean staff, String title, String price, int daysAgo, String text) {
		Item it = new Item();
		it.id = id; it.type = type; it.cls = cls; it.staff = staff; it.title = title; it.price = price; it.text = text;
		it.date = LocalDate.now().minusDays(daysAgo);
		it.image = seedImage((type == 0 ? "activity" : "notice") + id, 0x3c8dbc + Integer.parseInt(id) * 0x1f3a);
		list.add(it);
	}

	private String seedImage(String name, int rgb) {
		String path = "/upload/seed/" + name + ".png";
		files.put(path, png(96, 96, rgb));
		return path;
	}

	// ---------------------------------------------------------------- routes

	private void routes() {
		String mem = "/eduMgr/member/", main = "/eduMgr/main/", lmem = "/LogisticalMgr/member/", lmain = "/LogisticalMgr/main/";
		apis.put(mem + "loginApp.do", this::login);
		apis.put(mem + "getredPoint.do", this::redPoint);
		apis.put(mem + "resetPassWord.do", (p, f) -> setPassword(accountOf(p.get("userId")), p.get("newPwd")));
		apis.put(mem + "forgetPassWord.do", (p, f) -> setPassword(loginAccount(p.get("phone")), p.get("newPassWord")));
		apis.put(lmem + "findPassWord.do", (p, f) -> setPassword(loginAccount(p.get("mobile")), p.get("newPassWord")));
		apis.put(mem + "resetPhone.do", this::resetPhone);
		apis.put(mem + "setIcon.do", (p, f) -> {
			Student s = find(students, x -> x.id.equals(p.get("studentId")));
			if (s == null || !hasFile(f, "Img0")) return code(101);
			s.icon = store(f.get("Img0"));
			return m("code", 100, "icon", s.icon);
		});
		apis.put(mem + "teacherIcon.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			if (t == null || !hasFile(f, "Img0")) return code(101);
			t.icon = store(f.get("Img0"));
			return m("code", 100, "icon", t.icon);
		});
		apis.put(main + "getNotice.do", (p, f) -> {
			Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
			return noticePage(s == null ? new ArrayList<>() : visible(notices, s.cls, false), p, s);
		});
		apis.put(mem + "teachergetNotice.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			return noticePage(t == null ? new ArrayList<>() : visible(notices, t.cls, true), p, null);
		});
		apis.put(mem + "signUpNotice.do", this::signUp);
		apis.put(main + "setOrder.do", this::setOrder);
		apis.put(main + "getActivityList.do", (p, f) -> {
			Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
			return activityPage(s == null ? new ArrayList<>() : visible(activities, s.cls, false), p);
		});
		apis.put(main + "teachergetActivityList.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			return activityPage(t == null ? new ArrayList<>() : visible(activities, t.cls, true), p);
		});
		apis.put(main + "getRecipe.do", this::recipe);
		apis.put(mem + "studentLeave.do", this::studentLeave);
		apis.put(mem + "getStudentLeaveList.do", (p, f) -> {
			Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
			return leavePage(x -> x.st == s, p);
		});
		apis.put(mem + "getStudentLeaveListByTeacher.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			return leavePage(x -> t != null && x.st.cls.equals(t.cls), p);
		});
		apis.put(mem + "setStudentLeaveState.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			Leave l = find(leaves, x -> x.id.equals(p.get("studentLeaveId")));
			int type = num(p.get("type"), 0);
			if (t == null || l == null || !l.st.cls.equals(t.cls) || l.state != 1 || (type != 2 && type != 3)) return code(101);
			l.state = type;
			return code(100);
		});
		apis.put(mem + "parentTjDay.do", (p, f) -> {
			Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
			Map<String, Object> a = s == null ? null : attendance(s.id, s, LocalDate.now());
			return a == null ? code(101) : m("code", 100, "result", a);
		});
		apis.put(mem + "parentAttendanceListByMonth.do", (p, f) -> {
			Student s = find(students, x -> x.code.equals(p.get("studentCode")));
			return monthly(s == null ? "" : s.id, s, s == null ? "" : str(p.get("month")));
		});
		apis.put(mem + "teacherAttendanceListByday.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			return monthly(t == null ? "" : t.userId, null, t == null ? "" : str(p.get("day")));
		});
		apis.put(mem + "teacherTjList.do", (p, f) -> {
			Teacher t = teacher(p.get("userId"));
			List<Object> rows = new ArrayList<>();
			for (Student s : students)
				if (t != null && s.cls.equals(t.cls)) {
					Map<String, Object> mo = monthly(s.id, s, str(p.get("month")));
					rows.add(m("studentId", s.id, "studentName", s.name, "zc", mo.get("zc"), "que", mo.get("que"), "jia", mo.get("jia")));
				}
			return list(rows);
		});
		apis.put(mem + "getStudentList.do", (p, f) -> {
			Parent pa = find(parents, x -> x.parentId.equals(p.get("parentId")));
			List<Object> rows = new ArrayList<>();
			if (pa != null)
				for (Student s : pa.kids)
					rows.add(m("studentId", s.id, "studentName", s.name, "isDefault", s == pa.def ? 1 : 0, "relation", pa.relation,
							"schoolId", SCHOOL_ID, "studentIcon", s.icon, "studentClass", s.cls, "studentSchool", SCHOOL,
							"studentCode", s.code, "emobCode", emob(pa, s)));
			return list(rows);
		});
		apis.put(mem + "changeStudentDefault.do", (p, f) -> {
			Parent pa = find(parents, x -> x.parentId.equals(p.get("parentId")));
			Student s = kid(pa, p.get("studentId"));
			if (s == null) return code(101);
			pa.def = s;
			return code(100);
		});
		apis.put(mem + "feedback.do", (p, f) -> {
			Student s = find(students, x -> x.id.equals(p.get("studentId")));
			if (s == null || str(p.get("content")).trim().isEmpty()) return code(101);
			feedbacks.add(m("studentId", s.id, "content", p.get("content"), "date", LocalDate.now().toString()));
			return code(100);
		});
		apis.put(mem + "getContacts.do", this::contacts);
		apis.put(mem + "getContactsTeacher.do", this::teacherContacts);
		apis.put(mem + "addRemark.do", (p, f) -> {
			String who = p.get("userId"), whom = p.get("markUserId");
			if (accountOf(who) == null || accountOf(whom) == null) return code(101);
			remarks.put(who + "|" + whom, str(p.get("content")));
			return code(100);
		});
		apis.put(main + "addInvite.do", this::addInvite);
		apis.put(main + "getInviteList.do", (p, f) -> {
			List<Object> rows = new ArrayList<>();
			for (Invite in : invites)
				if (in.by.userId.equals(p.get("userId"))) {
					List<Object> child = new ArrayList<>();
					for (Student s : in.kids)
						child.add(m("studentId", s.id, "studentName", s.name));
					rows.add(m("relativeName", in.name, "relationShip", in.relation, "phone", in.phone, "child", child));
				}
			return list(rows);
		});
		apis.put(main + "getRelative.do", (p, f) -> m("code", 100, "results", Arrays.asList(RELATIONS)));
		apis.put(main + "sendAddInviteCode.do", (p, f) -> {
			String phone = p.get("phone"), c = str(p.get("code"));
			if (!isPhone(phone) || c.isEmpty()) return code(101);
			codes.put(phone, c);
			System.out.println("SMS to " + phone + ": 您的验证码是 " + c);
			return code(100);
		});
		apis.put(lmem + "verification.do", (p, f) -> {
			if (accountOf(p.get("userId")) == null || str(p.get("realName")).isEmpty() || str(p.get("idCard")).isEmpty()
					|| str(p.get("empNo")).isEmpty() || !hasFile(f, "Img0") || !hasFile(f, "Img1"))
				return code(101);
			verifications.add(m("userId", p.get("userId"), "realName", p.get("realName"), "empNo", p.get("empNo"),
					"idCard", p.get("idCard"), "Img0", store(f.get("Img0")), "Img1", store(f.get("Img1"))));
			return code(100);
		});
		apis.put(main + "aboutUs.do", (p, f) -> m("code", 100, "content", SCHOOL + "家校通，让家长随时了解孩子在园的点点滴滴："
				+ "通知公告、精彩活动、每周食谱、考勤和请假，都能在手机上查看和办理。联系电话：010-12345678。"));
		apis.put(lmain + "getBanner.do", (p, f) -> m("code", 100, "results", banners));
		apis.put(lmain + "getVersionInfo.do", (p, f) -> {
			double v;
			try { v = Double.parseDouble(str(p.get("version"))); } catch (NumberFormatException e) { v = Double.NaN; }
			if (!(v < LATEST_VERSION)) return code(101);
			return m("code", 100, "version", String.valueOf(LATEST_VERSION), "url", "http://" + p.get("#host") + "/download/homeschool-" + LATEST_VERSION + ".apk",
					"notes", "新版本：优化通知和食谱页面");
		});
	}

	// ---------------------------------------------------------------- accounts

	private Map<String, Object> login(Map<String, String> p, Map<String, byte[]> f) {
		Account a = loginAccount(p.get("loginName"));
		if (a == null || !a.password.equals(p.get("passWord"))) return code(101);
		Parent pa = find(parents, x -> x.acc == a);
		Teacher t = find(teachers, x -> x.acc == a);
		if (pa != null && t != null) return m("code", 103, "results", Arrays.asList(parentInfo(pa), teacherInfo(t)));
		if (pa != null) return m("code", 100, "result", parentInfo(pa));
		if (t != null) return m("code", 102, "result", teacherInfo(t));
		return code(101);
	}

	private Map<String, Object> parentInfo(Parent pa) {
		Student s = pa.def;
		return m("userId", pa.userId, "parentId", pa.parentId, "studentId", s.id, "studentCode", s.code, "studentName", s.name,
				"studentClass", s.cls, "studentSchool", SCHOOL, "studentIcon", s.icon, "schoolId", SCHOOL_ID, "icon", pa.icon,
				"relation", pa.relation, "mobile", pa.acc.mobile, "userName", pa.name, "emobCode", emob(pa, s),
				"UnReadNum", unread(notices, pa.userId, s.cls, false), "sex", pa.sex, "loginName", pa.acc.mobile);
	}

	private Map<String, Object> teacherInfo(Teacher t) {
		return m("userId", t.userId, "icon", t.icon, "sex", t.sex, "school", SCHOOL, "postion", t.postion, "emobCode", t.emob,
				"userName", t.name, "mobile", t.acc.mobile, "loginName", t.acc.mobile, "schoolId", SCHOOL_ID, "powerCode", t.power);
	}

	private Map<String, Object> setPassword(Account a, String pwd) {
		if (a == null || str(pwd).isEmpty()) return code(101);
		a.password = pwd;
		return code(100);
	}

	/** The login name follows the phone: the account signs in with its new number afterwards. */
	private Map<String, Object> resetPhone(Map<String, String> p, Map<String, byte[]> f) {
		Account a = accountOf(p.get("userId"));
		String phone = p.get("phone");
		if (a == null || !isPhone(phone) || (!phone.equals(a.mobile) && find(accounts, x -> x.mobile.equals(phone)) != null))
			return code(101);
		a.mobile = phone;
		return code(100);
	}

	/** Invites a relative: records the invite and opens an account for the phone with the initial password 000000. */
	private Map<String, Object> addInvite(Map<String, String> p, Map<String, byte[]> f) {
		Parent by = parentByUser(p.get("userId"));
		List<Student> kids = new ArrayList<>();
		for (String id : str(p.get("attentions")).split(",")) {
			Student s = kid(by, id.trim());
			if (s != null && !kids.contains(s))
				kids.add(s);
		}
		String phone = p.get("phone"), name = str(p.get("parentName")), relation = str(p.get("relativeName"));
		if (kids.isEmpty() || !isPhone(phone) || name.isEmpty() || relation.isEmpty() || find(accounts, x -> x.mobile.equals(phone)) != null)
			return code(101);
		int sex = relation.equals("爸爸") || relation.equals("爷爷") || relation.equals("外公") ? 1 : 0;
		newParent(String.valueOf(++seq), name, relation, sex, newAccount(phone, "000000"), kids.toArray(new Student[0]));
		invites.add(new Invite(by, name, relation, phone, kids));
		return code(100);
	}

	// ---------------------------------------------------------------- notices, activities, menus

	private Map<String, Object> noticePage(List<Item> all, Map<String, String> p, Student s) {
		String uid = p.get("userId");
		List<Object> rows = new ArrayList<>();
		for (Item it : slice(all, p)) {
			read.add(uid + "|" + it.id);
			String order = s == null ? null : orders.get(uid + "|" + s.id + "|" + it.id);
			rows.add(m("noticeId", it.id, "orderNo", order == null ? "" : order, "createDate", it.date.toString(),
					"title", it.title, "content", html(it, s == null ? "" : action(it, signups.contains(s.id + "|" + it.id))),
					"type", it.type, "image", it.image));
		}
		return list(rows);
	}

	/** The notice page's own button: sign-up (type 1 with a price of "0") or payment (type 2), as the app's pages script them. */
	private static String action(Item it, boolean signed) {
		if (it.price == null) return "";
		if (it.type == 1)
			return signed ? "<p><b>已报名</b></p>" : "<p><button onclick=\"thub.submitFun('" + it.title + "','0')\">我要报名</button></p>";
		return "<p>费用：" + it.price + " 元</p><p><button onclick=\"thub.submitFun('" + it.title + "','" + it.price + "')\">立即缴费</button></p>";
	}

	private static String html(Item it, String tail) {
		return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<h3>" + it.title + "</h3><p style=\"color:gray\">" + SCHOOL + " " + it.date + "</p><p>" + it.text + "</p>"
				+ tail + "</body></html>";
	}

	private Map<String, Object> signUp(Map<String, String> p, Map<String, byte[]> f) {
		Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
		Item it = find(notices, x -> x.id.equals(p.get("noticeId")));
		if (s == null || it == null || !sees(it, s.cls, false) || it.type != 1 || it.price == null || !signups.add(s.id + "|" + it.id))
			return code(101);
		return code(100);
	}

	/** A new order for a paid notice each time; the notice list shows the latest orderNo. */
	private Map<String, Object> setOrder(Map<String, String> p, Map<String, byte[]> f) {
		Student s = kid(parentByUser(p.get("userId")), p.get("studentId"));
		Item it = find(notices, x -> x.id.equals(p.get("noticeId")));
		if (s == null || it == null || !sees(it, s.cls, false) || it.type != 2) return code(101);
		String no = "HS" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + (++seq);
		orders.put(p.get("userId") + "|" + s.id + "|" + it.id, no);
		return m("code", 100, "orderNo", no, "price", it.price);
	}

	private Map<String, Object> activityPage(List<Item> all, Map<String, String> p) {
		List<Object> rows = new ArrayList<>();
		for (Item it : slice(all, p)) {
			read.add(p.get("userId") + "|" + it.id);
			rows.add(m("activityId", it.id, "createDate", it.date.toString(), "title", it.title, "content", html(it, ""), "image", it.image));
		}
		return list(rows);
	}

	private static boolean sees(Item it, String cls, boolean staff) {
		return (staff || !it.staff) && (it.cls == null || it.cls.equals(cls));
	}

	private List<Item> visible(List<Item> items, String cls, boolean staff) {
		List<Item> out = new ArrayList<>();
		for (Item it : items)
			if (sees(it, cls, staff))
				out.add(it);
		out.sort((a, b) -> b.date.compareTo(a.date));
		return out;
	}

	private int unread(List<Item> items, String userId, String cls, boolean staff) {
		int n = 0;
		for (Item it : visible(items, cls, staff))
			if (!read.contains(userId + "|" + it.id))
				n++;
		return n;
	}

	private Map<String, Object> recipe(Map<String, String> p, Map<String, byte[]> f) {
		String uid = p.get("userId");
		if (!SCHOOL_ID.equals(p.get("schoolId")) || (teacher(uid) == null && kid(parentByUser(uid), p.get("studentId")) == null))
			return code(101);
		LocalDate sun, cur = sunday(LocalDate.now());
		try {
			sun = sunday(LocalDate.parse(str(p.get("date"))));
		} catch (RuntimeException e) {
			return code(101);
		}
		if (Math.abs(ChronoUnit.WEEKS.between(cur, sun)) > MENU_WEEKS) return m("code", 101, "results", new ArrayList<>());
		if (sun.equals(cur))
			menuSeen.add(uid + "|" + cur);
		List<Object> days = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			LocalDate d = sun.plusDays(i + 1);
			StringBuilder c = new StringBuilder();
			for (int meal = 0; meal < 5; meal++)
				c.append(meal == 0 ? "" : "|").append(DISHES[meal][(int) Math.floorMod(d.toEpochDay() + 2 * meal, 5L)]);
			days.add(m("week", WEEK[i], "date", d.toString(), "content", c.toString()));
		}
		return m("code", 100, "results", days);
	}

	/** The Sunday that starts the week of d (Sunday itself for a Sunday). */
	static LocalDate sunday(LocalDate d) { return d.minusDays(d.getDayOfWeek().getValue() % 7); }

	// ---------------------------------------------------------------- leave and attendance

	private Map<String, Object> studentLeave(Map<String, String> p, Map<String, byte[]> f) {
		Parent pa = parentByUser(p.get("userId"));
		Student s = kid(pa, p.get("studentId"));
		if (s == null || str(p.get("startDate")).isEmpty() || str(p.get("endDate")).isEmpty() || str(p.get("content")).isEmpty())
			return code(101);
		String id = String.valueOf(++seq);
		leaves.add(new Leave(id, s, pa, 1, p.get("startDate"), p.get("endDate"), LocalDate.now(), p.get("content")));
		return m("code", 100, "studentLeaveId", id);
	}

	private Map<String, Object> leavePage(Predicate<Leave> which, Map<String, String> p) {
		List<Leave> all = new ArrayList<>();
		for (int i = leaves.size() - 1; i >= 0; i--) // newest first: by creation day, then the later request
			if (which.test(leaves.get(i)))
				all.add(leaves.get(i));
		all.sort((a, b) -> b.created.compareTo(a.created));
		List<Object> rows = new ArrayList<>();
		for (Leave l : slice(all, p))
			rows.add(m("studentLeaveId", l.id, "studentId", l.st.id, "studentName", l.st.name, "state", l.state,
					"relationShip", l.by.relation, "createDate", l.created.toString(), "startDate", l.start, "endDate", l.end,
					"content", l.content));
		return list(rows);
	}

	/** One day's record of a student (st) or of a teacher (st null, who = userId); null when there is none. */
	private Map<String, Object> attendance(String who, Student st, LocalDate d) {
		LocalDate today = LocalDate.now();
		if ((st != null && !st.attends) || d.isAfter(today) || d.isBefore(today.withDayOfMonth(1).minusMonths(1))) return null;
		boolean isToday = d.equals(today);
		if (!isToday && d.getDayOfWeek().getValue() > 5) return null;
		int h = (who + "|" + d).hashCode() * 0x45d9f3b, r = Math.floorMod(h ^ (h >>> 16), 20);
		int type = isToday ? 0 : r == 0 ? 2 : r == 1 ? 1 : 0;
		if (st != null && !isToday && onLeave(st, d))
			type = 1;
		String in = "", out = "";
		if (type == 0) {
			LocalTime leaving = LocalTime.of(17, r * 3);
			in = LocalTime.of(7, 40 + r).toString();
			out = isToday && LocalTime.now().isBefore(leaving) ? "" : leaving.toString();
		}
		return m("date", d.toString(), "type", type, "in", in, "out", out);
	}

	/** Approved leave covering day d; compared as text ("~" sorts after digits) so that "yyyy-MM-dd HH:mm" works too. */
	private boolean onLeave(Student st, LocalDate d) {
		String day = d.toString();
		for (Leave l : leaves)
			if (l.st == st && l.state == 2 && (day + "~").compareTo(l.start) >= 0 && day.compareTo(l.end + "~") <= 0) return true;
		return false;
	}

	/** Records whose date starts with prefix (yyyy-MM or yyyy-MM-dd), with counts zc present, jia leave, que absent. */
	private Map<String, Object> monthly(String who, Student st, String prefix) {
		List<Object> rows = new ArrayList<>();
		int[] n = new int[3];
		try {
			YearMonth ym = YearMonth.parse(prefix.substring(0, 7));
			for (int d = 1; d <= ym.lengthOfMonth(); d++) {
				Map<String, Object> a = attendance(who, st, ym.atDay(d));
				if (a != null && a.get("date").toString().startsWith(prefix)) {
					rows.add(a);
					n[(Integer) a.get("type")]++;
				}
			}
		} catch (RuntimeException e) {
			// not a month: nothing found
		}
		return m("code", rows.isEmpty() ? 101 : 100, "zc", n[0], "jia", n[1], "que", n[2], "results", rows);
	}

	private Map<String, Object> redPoint(Map<String, String> p, Map<String, byte[]> f) {
		String uid = p.get("userId");
		Teacher t = teacher(uid);
		Student s = kid(parentByUser(uid), p.get("studentId"));
		if (s == null && t == null)
			return m("code", 101, "noticeNum", 0, "studentLeaveNum", 0, "activityNum", 0, "recipeNum", 0, "kaoqin", 0);
		String cls = s != null ? s.cls : t.cls;
		int pending = 0;
		for (Leave l : leaves)
			if (l.state == 1 && (s != null ? l.st == s : l.st.cls.equals(t.cls)))
				pending++;
		Map<String, Object> today = s != null ? attendance(s.id, s, LocalDate.now()) : attendance(uid, null, LocalDate.now());
		return m("code", 100, "noticeNum", unread(notices, uid, cls, s == null), "studentLeaveNum", pending,
				"activityNum", unread(activities, uid, cls, s == null),
				"recipeNum", menuSeen.contains(uid + "|" + sunday(LocalDate.now())) ? 0 : 1,
				"kaoqin", today != null && !"".equals(today.get("in")) ? 1 : 0);
	}

	// ---------------------------------------------------------------- contacts

	/** A parent's contacts: the teachers of the student's class and the school-wide staff. */
	private Map<String, Object> contacts(Map<String, String> p, Map<String, byte[]> f) {
		String uid = p.get("userId");
		Student s = kid(parentByUser(uid), p.get("studentId"));
		List<Object> rows = new ArrayList<>();
		for (Teacher t : teachers)
			if (s != null && (t.cls == null || t.cls.equals(s.cls)))
				rows.add(m("userId", t.userId, "name", t.name, "icon", t.icon, "phone", t.acc.mobile, "postion", t.postion,
						"remarks", remark(uid, t.userId), "emobCode", t.emob));
		return list(rows);
	}

	/** A teacher's contacts: the parents of the class's students (type 1) and the other staff (type 2). */
	private Map<String, Object> teacherContacts(Map<String, String> p, Map<String, byte[]> f) {
		String uid = p.get("userId");
		Teacher me = teacher(uid);
		List<Object> rows = new ArrayList<>();
		if (me != null) {
			for (Student s : students)
				if (s.cls.equals(me.cls))
					for (Parent pa : s.parents)
						rows.add(m("type", 1, "studentName", s.name, "parentName", pa.name, "relativeShip", pa.relation,
								"studentId", s.id, "studentClass", s.cls, "icon", s.icon, "phone", pa.acc.mobile,
								"userId", pa.userId, "remarks", remark(uid, pa.userId), "emobCode", emob(pa, s)));
			for (Teacher t : teachers)
				if (t != me)
					rows.add(m("type", 2, "studentName", t.name, "icon", t.icon, "phone", t.acc.mobile, "postion", t.postion,
							"userId", t.userId, "remarks", remark(uid, t.userId), "emobCode", t.emob));
		}
		return list(rows);
	}

	/** The chat code of one parent for one student: each pair has its own. */
	private static String emob(Parent pa, Student s) { return "hs_p" + pa.userId + "_s" + s.id; }

	private String remark(String who, String whom) { return remarks.getOrDefault(who + "|" + whom, ""); }

	// ---------------------------------------------------------------- look-ups and helpers

	private static <T> T find(List<T> list, Predicate<T> p) {
		for (T x : list)
			if (p.test(x)) return x;
		return null;
	}

	private Parent parentByUser(String userId) { return find(parents, x -> x.userId.equals(userId)); }
	private Teacher teacher(String userId) { return find(teachers, x -> x.userId.equals(userId)); }

	private static Student kid(Parent pa, String studentId) { return pa == null ? null : find(pa.kids, x -> x.id.equals(studentId)); }

	/** The account that can sign in with this phone. */
	private Account loginAccount(String mobile) { return find(accounts, x -> x.mobile.equals(mobile) && x.password != null); }

	/** The account behind a parent's or a teacher's userId. */
	private Account accountOf(String userId) {
		Parent pa = parentByUser(userId);
		Teacher t = teacher(userId);
		return pa != null ? pa.acc : t != null ? t.acc : null;
	}

	private static boolean isPhone(String s) { return s != null && s.matches("1\\d{10}"); }
	private static boolean hasFile(Map<String, byte[]> f, String name) { return f.get(name) != null && f.get(name).length > 0; }

	private String store(byte[] data) {
		String path = "/upload/" + (++uploads) + ".jpg";
		files.put(path, data);
		return path;
	}

	private static String str(String s) { return s == null ? "" : s; }

	private static int num(String s, int dflt) {
		try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return dflt; }
	}

	/** Page pageNum (1-based) of pageSize items. */
	private static <T> List<T> slice(List<T> all, Map<String, String> p) {
		int size = num(p.get("pageSize"), 10), from = (Math.max(1, num(p.get("pageNum"), 1)) - 1) * size;
		return size <= 0 || from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static Map<String, Object> list(List<Object> rows) { return m("code", rows.isEmpty() ? 101 : 100, "results", rows); }
	private static Map<String, Object> code(int c) { return m("code", c); }

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			map.put((String) kv[i], kv[i + 1]);
		return map;
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String[] target = ex.getRequestURI().toString().split("\\?", 2); // not getPath(): "//upload/.." would parse as a host
			String path = target[0].replaceAll("/+", "/");
			byte[] file = files.get(path);
			if (file != null) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
				return;
			}
			Api api = apis.get(path);
			if (api == null) {
				send(ex, 404, "text/plain; charset=UTF-8", ("no such page: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> f = new HashMap<>();
			form(target.length > 1 ? target[1] : null, p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = str(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.toLowerCase().startsWith("multipart/form-data"))
				multipart(body, type, p, f);
			else
				form(new String(body, StandardCharsets.UTF_8), p);
			p.put("#host", str(ex.getRequestHeaders().getFirst("Host")));
			Map<String, Object> reply;
			synchronized (this) {
				reply = api.call(p, f);
			}
			send(ex, 200, "application/json; charset=UTF-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
	}

	/** a=1&b=2 (URL-encoded, UTF-8) into p. */
	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\""), BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");

	/** multipart/form-data: text fields into p, file fields (those with a filename) into f. */
	private static void multipart(byte[] body, String type, Map<String, String> p, Map<String, byte[]> f) {
		Matcher bm = BOUNDARY.matcher(type);
		if (!bm.find())
			return;
		byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		byte[] data = ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(data, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
			int next = indexOf(data, delim, start), headEnd = indexOf(data, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) break;
			String head = new String(data, start, headEnd - start, StandardCharsets.UTF_8);
			Matcher nm = NAME.matcher(head);
			if (nm.find()) {
				byte[] value = Arrays.copyOfRange(data, headEnd + 4, next);
				if (head.contains("filename="))
					f.put(nm.group(1), value);
				else
					p.put(nm.group(1), new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer: for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- JSON and PNG writers

	static String json(Object o) {
		if (o == null || o instanceof Number || o instanceof Boolean) return String.valueOf(o);
		if (o instanceof Map) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet())
				j.add(json(String.valueOf(e.getKey())) + ":" + json(e.getValue()));
			return j.toString();
		}
		if (o instanceof Collection) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			for (Object x : (Collection<?>) o)
				j.add(json(x));
			return j.toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char c : o.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	/** A small RGB PNG: a diagonal shade of one colour (the seeded pictures). */
	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++)
						for (int shift = 16; shift >= 0; shift -= 8)
							z.write(((rgb >> shift) & 255) * (60 + 140 * (x + y) / (w + h)) / 200);
				}
			}
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		DataOutputStream d = new DataOutputStream(out);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
