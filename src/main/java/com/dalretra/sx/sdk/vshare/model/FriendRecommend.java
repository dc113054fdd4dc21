/*
 * Friend subtype for a recommended friend, adding the mobile number and registration time. The
 * full constructor passes id and name to Friend's constructor; the no-arg one leaves both new
 * fields null.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 好友推荐
 *
 */
public class FriendRecommend extends Friend implements Serializable{
	private static final long serialVersionUID = 4341519918927207218L;
	//手机号码
	public String mobile = null;
	//注册时间
	public Date registered = null;
	
	public FriendRecommend(){
		
	}
	public FriendRecommend(String id, String name, String mobile, Date registered){
		super(id,name);
		this.mobile = mobile;
		this.registered = registered;
	}
}
