/*
 * Holds fixed connection settings and user-facing Chinese error texts: host, two service ports,
 * API version, and URLs derived from the host.
 */
package com.dalretra.sx.sdk.vshare.utils;

public final class Const {
	public static final String HOST = "vshare.example";
	public static final int UPLOAD_SERVICE_PORT = 9100;
	public static final int NOTIFY_SERVICE_PORT = 9002;
	public static final int API_VERSION = 1;
	/**
	 * Both URLs are formatted from HOST and end in a slash, so paths append directly.
	 */
	public static final String API_URL = String.format("http://%s/api/", HOST);
	public static final String AVATAR_URL_PREFIX = String.format("http://%s/avatar/", HOST);
	
	public static final String MSG_NET_FAILD = "网络不给力，操作失败，请检查您的网络设置";
    public static final String MSG_PLAY_ERROR = "该视频无法播放，请稍候重试";
	
    public static final String THIRDPARTY_VIDEO_SHARE = "http://" + HOST + "/timebox/share_thirdparty.html";
}
