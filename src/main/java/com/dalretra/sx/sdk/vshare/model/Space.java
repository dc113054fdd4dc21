/*
 * Named, orderable space identified by id. Sorting goes by orderIdx, then by the pinyin initials
 * of the name. setName recomputes those initials every time, and the full constructor goes through
 * the setters, so namePinyin always follows name. Equality and hash use id only.
 */
package com.dalretra.sx.sdk.vshare.model;

import com.dalretra.sx.sdk.vshare.utils.PinYinUtils;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class Space implements Comparable<Space>,Serializable{
	private static final long serialVersionUID = 7631650951041138015L;
	//空间ID
	private String id=null;
	//空间名称
	private String name=null;
	//排列序号
	private int orderIdx=0;
	//空间名称汉字拼音首字母，用于排序
	private String namePinyin="";
	
	public Space(){
		
	}
	
	/**
	 * Going through setName rather than assigning the field is what fills namePinyin.
	 */
	public Space(String id, String name, int order_idx){
		setId(id);
		setName(name);
		setOrderIdx(order_idx);
	}
	
	/**
	 * Lower orderIdx sorts first: 1 against 3 gives -2. Equal indexes fall back to the pinyin
	 * initials, and an empty name ("") sorts before any named space.
	 */
	@Override
	public int compareTo(Space another) {
		if(this.orderIdx == another.orderIdx){
			return namePinyin.compareTo(another.namePinyin);
		}
		return orderIdx - another.orderIdx;
	}
	/**
	 * Equality and hashCode look only at id, so spaces with the same id but different names or
	 * order are equal.
	 */
	@Override
	public boolean equals(Object o){
		if(o==null) return false;
		if(o instanceof Space){
			Space another = (Space)o;
			return StringUtils.equals(this.id, another.id);
		}
		return false;
	}

	@Override
	public int hashCode(){
		return id == null ? 0 : id.hashCode();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
		// A null or empty name resets namePinyin to "" so compareTo never meets a null.
		if(!StringUtils.isEmpty(name)){
			this.namePinyin = PinYinUtils.getPinYinHeadChar(name);
		}else{
			this.namePinyin = "";
		}
	}

	public int getOrderIdx() {
		return orderIdx;
	}
	public void setOrderIdx(int orderIdx){
		this.orderIdx = orderIdx;
	}

	public String getNamePinyin() {
		return namePinyin;
	}
	
}
