/*
 * Serializable record of whether one friend may access one space, carrying both ids and display
 * names. Strings default to "" and allow defaults to false.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;

/**
 * 空间访问权限
 *
 */
public class SpacePermission implements Serializable{
	private static final long serialVersionUID = 4812876121356373067L;
	//空间ID
	public String spaceId = "";
	//空间名字
	public String spaceName = "";
	//好友ID
	public String friendId = "";
	//好友姓名
	public String friendName = "";
	// 是否允许访问
	public boolean allow = false;
	
	
	public SpacePermission(){
		
	}
	
	/**
	 * The permission argument is stored as allow.
	 */
	public SpacePermission(String spaceId, String spaceName, String friendId,
			String friendName, boolean permission) {
		super();
		this.spaceId = spaceId;
		this.spaceName = spaceName;
		this.friendId = friendId;
		this.friendName = friendName;
		this.allow = permission;
	}
}
