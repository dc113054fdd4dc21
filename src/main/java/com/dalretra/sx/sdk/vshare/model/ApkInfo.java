/*
 * Plain serializable holder for an APK's version name, numeric version code and upgrade log. The
 * constructor and setters only store values, with no validation or derived state.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;

/**
 * Apk包信息
 *
 */
public class ApkInfo implements Serializable{
	
	private static final long serialVersionUID = 4283801288542299301L;
	
	//版本
	private String apkVersion;
	//升级日志
	private String apkLog;
	//版本号
	private int apkCode;
	
	/**
	 * The argument order is version, code, log, which is not the order the fields are declared in.
	 */
	public ApkInfo (String apkVersion, int apkCode, String apkLog) {
		this.apkVersion = apkVersion;
		this.apkCode = apkCode;
		this.apkLog = apkLog;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getApkLog() {
		return apkLog;
	}

	public void setApkLog(String apkLog) {
		this.apkLog = apkLog;
	}

	public int getApkCode() {
		return apkCode;
	}

	public void setApkCode(int apkCode) {
		this.apkCode = apkCode;
	}
}
