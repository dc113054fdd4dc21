/*
 * Carries one third-party channel video: its id, owner, play and poster URLs, title, top flag,
 * location and creation time, all set through plain accessors. It is Serializable and Cloneable,
 * so a copy can be taken with clone.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 第三方频道的视频
 *
 */
public class ThirdpartyVideo implements Serializable, Cloneable{
	private static final long serialVersionUID = 6021784533349823471L;
	//视频ID
	String videoId;
	//发布视频的用户ID
	String ownerId;
	//发布视频的用户名称
	String ownerName;
	//发布视频的用户手机号码
	String ownerMobile;
	//视频播放的URL
	String videoURL;
	//视频缩略图地址
	String posterURL;
	//标题
	String title;
	//推荐标记
	int top;
	//视频位置
	String locationAddr;
	/**
	 * Longitude and latitude of the video's position; both stay 0.0 until set.
	 */
	double locationLon;
	double locationLat;
	//发表视频的时间
	Date createDate;
	
	public String getVideoId() {
		return videoId;
	}
	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
	public String getOwnerId() {
		return ownerId;
	}
	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	public String getOwnerMobile() {
		return ownerMobile;
	}
	public void setOwnerMobile(String ownerMobile) {
		this.ownerMobile = ownerMobile;
	}
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	public String getPosterURL() {
		return posterURL;
	}
	public void setPosterURL(String posterURL) {
		this.posterURL = posterURL;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getTop() {
		return top;
	}
	public void setTop(int top) {
		this.top = top;
	}
	public String getLocationAddr() {
		return locationAddr;
	}
	public void setLocationAddr(String locationAddr) {
		this.locationAddr = locationAddr;
	}
	public void setLocationLon(double locationLon) {
		this.locationLon = locationLon;
	}
	public void setLocationLat(double locationLat) {
		this.locationLat = locationLat;
	}
	public Date getCreateDate() {
		return createDate;
	}
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
	
	@Override
	public ThirdpartyVideo clone() {
		try {
			// Object.clone copies fields shallowly, so the copy shares the same Date instance as
			// the original and an in-place change to that Date shows in both.
			return (ThirdpartyVideo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen because the class implements Cloneable; the AssertionError keeps clone
			// free of the checked exception.
			throw new AssertionError(e);
		}
	}
}
