package com.dalretra.sx.sdk.vshare.model;

import java.io.Serializable;
import java.util.Date;

/**
 * 神秀中的视频
 *
 */
public class Video implements Serializable{
	private static final long serialVersionUID = -761369891079320366L;

	// 从未上传或者上传完成后在本地的唯一标识
	public String LocalId=null;

	// 文件名称
	public String FileName=null;

	// 实际文件大小
	public Long FileSize=0L;
	// 服务端标识
	public String UploadId=null;

	// 已上传大小, 当重新连接真正的上传服务器时,通过 upload_verify 命令来检验是否存在断点续传的情况时设置
	public Long UploadedBytes=0L;                

	// 已上传完成后, 视频在神秀库中的ID，用于与神秀服务器相互识别的唯一标识，
	public String VideoId=null;   
	
	//  视频发布的标题
	public String Title=null;                	

	//  视频发布的描述
	public String Desc=null;	

	//  视频发布的地理位置-纬度
	public Double LocationLat=0D; 
	//  视频发布的地理位置-经度
	public Double LocationLon=0D; 
	//视频发布的地理位置-地址
	public String Location=null;
	
	//  视频文件的创建时间
	public Date CreateTime=null;
	//  视频文件的移动时间
	public Date UpdateTime=null;
	//  视频海报地址
	public String PosterURL=null;
	
	//  视频播放地址
	public String VideoURL=null;
	
	//上传进度,最大为 100
	public int uploadProgress=0;
	
	//0未操作，1是新增，2是删除
	public int Oper_Tag=0;
	
	// 0未上传， 1是已上传
	public int IsUpload=0;
	
	//  视频发布到的空间ID
	public String To_Space_Id=null;	
	
	//  空间Id,服务器生成后返回的
	public String SpaceId="";
	//空间名字
	public String spaceName="";
	
	/**
	 * Upload state lives in UploadedBytes, uploadProgress (0 to 100) and IsUpload; Oper_Tag is 0
	 * untouched, 1 added, 2 deleted. SpaceId and spaceName default to empty, not null.
	 */
	public Video(){
		
	}
}
