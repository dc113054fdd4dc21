package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 好友推荐的视频
 *
 */
public class RecommendVideo implements Serializable{
	private static final long serialVersionUID = -5960552933803498332L;
	// 视频ID
	public String id  = "";
	// 标题
	public String title = "";
	// 海报URL
	public String posterUrl = "";
	// 视频URL
	public String videoUrl = "";
	//视频描述
	public String describe = "";
	// 发布时间
	public Date published = new Date();
	
	/**
	 * All string fields start as empty strings and published starts as the time this object was
	 * created.
	 */
	public RecommendVideo(){

	}
}
