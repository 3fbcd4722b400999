package com.zalvilor.news.util;

public class ServerConfig {
	public static String getIp(){
		return "203.0.113.75";
	}
    public static int getPort(){
		return 9188;
	}

	public static String getUpgradeUrl() {
			return "http://203.0.113.116:8080/YidongBangong/upgrade/news/news.xml";
	}

	public static String getHost() {
			return "app.news.example";
	}

	public static String getBackupIp() {
		return "203.0.113.75";
	}

	public static int getBackupPort() {
		return 9999;
	}
}
