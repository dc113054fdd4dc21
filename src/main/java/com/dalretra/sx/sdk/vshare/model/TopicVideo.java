/*
 * Serializable link between an activity and a video, with the owner and media URLs. Fields are
 * package-private and exposed through getters only. The exception is location, which also has a
 * setter, so it is the one field callers outside the package can change after construction.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 关联视频
 *
 */
public class TopicVideo implements Serializable{
	private static final long serialVersionUID = -742593563225406646L;
	//关联ID
	String id;
	// 活动ID
	String activityId;
	// 视频ID
	String videoId;
	// 发表视频的时间
	Date createDate;
	// 发布视频的用户ID
	String ownerId;
	// 发布视频的用户名称
	String ownerName;
	// 视频播放的URL
	String playUrl;
	// 视频缩略图地址
	String previewImgUrl;
	//视频位置
	String location;
	/**
	 * Leaves every field null.
	 */
	public TopicVideo(){
		
	}
	
	/**
	 * The last parameter, Location, is stored in the lowercase location field.
	 */
	public TopicVideo(String id, String activityId, String videoId,
			Date createDate, String ownerId, String ownerName, String playUrl,
			String previewImgUrl,String Location) {
		super();
		this.id = id;
		this.activityId = activityId;
		this.videoId = videoId;
		this.createDate = createDate;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.playUrl = playUrl;
		this.previewImgUrl = previewImgUrl;
		this.location = Location;
	}
	
	
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getId() {
		return id;
	}

	public String getActivityId() {
		return activityId;
	}

	public String getVideoId() {
		return videoId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getPlayUrl() {
		return playUrl;
	}

	public String getPreviewImgUrl() {
		return previewImgUrl;
	}
}
