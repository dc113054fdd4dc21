/*
 * Serializable record of one visitor to a space. The three-argument constructor gives the record
 * its own id from HashUtils.getRandomId, separate from visitorId. The no-arg constructor leaves
 * every field null.
 */
package com.dalretra.sx.sdk.vshare.model;

import com.dalretra.sx.sdk.vshare.utils.HashUtils;

import java.io.Serializable;

/**
 * 空间访客的信息
 *
 */
public class Visitor implements Serializable{
	private static final long serialVersionUID = -761739277544843140L;

	// 唯一标识, 随机生成
	public String id=null;
	// 空间ID
	public String spaceId=null;
	// 访客ID
	public String visitorId=null;
	// 访客姓名
	public String visitorName=null;
	
	public Visitor(){
		
	}
	/**
	 * A new random id is drawn on each call, so two Visitor objects built from the same arguments
	 * still get different ids.
	 */
	public Visitor(String spaceId, String visitorId, String visitorName){
		this.id = HashUtils.getRandomId();
		this.spaceId = spaceId;
		this.visitorId = visitorId;
		this.visitorName = visitorName;
	}
}
