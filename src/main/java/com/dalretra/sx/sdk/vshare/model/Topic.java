/*
 * Serializable activity record with public fields. Each of the four constructors sets a different
 * subset. The variants taking an int participation leave PostDisabled false. The variants taking a
 * boolean postDisabled leave Participation 0. EnterDetail stays 0 unless a seven-argument variant
 * supplies it.
 */
package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;

/**
 * 活动
 *
 */
public class Topic implements Serializable{
	private static final long serialVersionUID = 1500879831688268491L;
	// 活动ID
	public String Id;
	// 活动名称
	public String Title;
	// 活动图像
	public String Image;
	// 活动内容
	public String Content;
	// 是否无效
	public boolean Invalid = false;
	// 参与人数
    public int  Participation;     
    // 是否进入详情
    public int  EnterDetail;       //  0：不进入  1：进入
    
    /**
     * Set only by the constructors that take a boolean postDisabled; otherwise it keeps false.
     */
    public boolean PostDisabled = false;
	
	public Topic(){
		
	}
	
	/**
	 * Leaves EnterDetail at 0, which the field's comment reads as not entering the detail view.
	 */
	public Topic(String id, String title, String image, String content,
			boolean invalid, int participation) {
		super();
		Id = id;
		Title = title;
		Image = image;
		Content = content;
		Invalid = invalid;
		Participation = participation;
	}
	
	public Topic(String id, String title, String image, String content,
			boolean invalid, int participation,int enterDetail) {
		super();
		Id = id;
		Title = title;
		Image = image;
		Content = content;
		Invalid = invalid;
		Participation = participation;
		EnterDetail = enterDetail;
	}
	

	/**
	 * Participation is not set here and stays 0.
	 */
	public Topic(String id, String title, String image, String content,
			boolean invalid, boolean postDisabled) {
		super();
		Id = id;
		Title = title;
		Image = image;
		Content = content;
		Invalid = invalid;
		PostDisabled = postDisabled;
	}

	/**
	 * Same as the six-argument postDisabled constructor, plus EnterDetail.
	 */
	public Topic(String id, String title, String image, String content,
			boolean invalid, boolean postDisabled,int enterDetail) {
		super();
		Id = id;
		Title = title;
		Image = image;
		Content = content;
		Invalid = invalid;
		PostDisabled = postDisabled;
		EnterDetail = enterDetail;
	}
}
