package com.valnenix.config;

public class Text {

	public static final String NetConnectFault = "网络连接失败,请检查网络!";

	public static final String ParseFault = "数据解析失败!";

	public static final String ChatLoginFault = "聊天服务登录失败!";
}
