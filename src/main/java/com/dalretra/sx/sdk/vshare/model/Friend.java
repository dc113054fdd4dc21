/*
 * Holds a friend's id and name as public serializable fields; the empty constructor leaves both
 * null.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;

/**
 * 好友
 *
 */
public class Friend implements Serializable{
	private static final long serialVersionUID = -3036526312862409876L;
	//好友ID
	public String id = null;
	//好友名称
	public String name = null;
	
	public Friend(){
		
	}
	
	public Friend(String id, String name){
		this.id = id;
		this.name = name;
	}
}
