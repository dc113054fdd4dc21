/*
 * Serializable description of a published video message, held in public fields. Both constructors
 * only assign values; the field comments give units and meanings.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

public class VideoMessage implements Serializable{
	private static final long serialVersionUID = 8657776902495257553L;
	
	public String Id = null;				//视频ID
	public String OwnerId = null;			//视频发布者的ID
	public String OwnerName = null;			//视频发布者的名字
	public Date CreateDate = null;			//视频发布的时间
	public Date ValidDate = null;			//视频发布的有效期
	public Long Duration = 0L;			//视频时长，毫秒
	public Double Longitude = 0D;		//视频发布的地理位置-经度
	public Double Latitude = 0D;				//视频发布的地理位置-纬度
	public String Address = null;				//视频发布的地理位置-地址
	public String Describe = null;			//视频发布的描述
	public String Poster = null;				//视频发布的海报地址
	public String URL = null;					//视频发布的播放地址
	
	/**
	 * Keeps the defaults: Duration 0, both coordinates 0.0, and every other field null.
	 */
	public VideoMessage(){
		
	}
	
	/**
	 * Duration, Longitude and Latitude are boxed, so passing null replaces the 0 defaults with
	 * null.
	 */
	public VideoMessage(String Id, String OwnerId, String OwnerName, Date CreateDate, Date ValidDate, Long Duration, Double Longitude, Double Latitude, String Address, String Describe, String Poster, String URL ){
		this.Id = Id;
		this.OwnerId = OwnerId;
		this.OwnerName = OwnerName;
		this.CreateDate = CreateDate;
		this.ValidDate = ValidDate;
		this.Duration = Duration;
		this.Longitude = Longitude;
		this.Latitude = Latitude;
		this.Address = Address;
		this.Describe = Describe;
		this.Poster = Poster;
		this.URL = URL;
	}
}
