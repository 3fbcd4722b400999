/*
 * Server endpoints read from JVM system properties, each one falling back to a built-in default
 * when its property is unset.
 */
package com.zalvilor.news.util;

public class ServerConfig {
	public static String getIp(){
		return System.getProperty("news.server.ip", "203.0.113.75");
	}
    public static int getPort(){
		// Integer.getInteger also returns the default when the property is not a valid integer.
		return Integer.getInteger("news.server.port", 9188);
	}

	public static String getUpgradeUrl() {
			return System.getProperty("news.upgrade.url", "http://203.0.113.116:8080/YidongBangong/upgrade/news/news.xml");
	}

	public static String getHost() {
			return System.getProperty("news.server.host", "app.news.example");
	}

	public static String getBackupIp() {
		return System.getProperty("news.backup.ip", "203.0.113.75");
	}

	public static int getBackupPort() {
		return Integer.getInteger("news.backup.port", 9999);
	}
}
