/*
 * Holds one comment as public fields, with strings defaulting to empty and Publish defaulting to
 * the moment of construction, and lets it travel through Android Parcels or Java serialization.
 * writeToParcel puts the nine fields in a fixed order, with Publish as epoch milliseconds, and
 * CREATOR's createFromParcel reads them back in that same order into a fresh instance.
 */
package com.dalretra.sx.sdk.vshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Parcelable, Serializable {

    private static final long serialVersionUID = -5869421853291547360L;

    public Comment() {

	}

    public Comment(String Id, String RefId, String UserId, String UserName, String RefUserId, String RefUserName, String Content, Date Publish, String ParentId) {
        this.Id 			= Id;
        this.RefId 			= RefId;
        this.UserId 		= UserId;
        this.UserName 		= UserName;
        this.RefUserId 		= RefUserId;
        this.RefUserName 	= RefUserName;
        this.Content 		= Content;
        this.Publish 		= Publish;
        this.ParentId 		= ParentId;
    }
	
	public String	Id			= "";
	public String	RefId		= "";
	public String	UserId		= "";
	public String	UserName	= "";
	public String	RefUserId	= "";
	public String	RefUserName	= "";
	public String	Content		= "";
	public Date		Publish		= new Date();
	public String	ParentId	= "";
	
	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(Id);
		dest.writeString(RefId);
		dest.writeString(UserId);
		dest.writeString(UserName);
		dest.writeString(RefUserId);
		dest.writeString(RefUserName);
		dest.writeString(Content);
		// Publish must not be null here, or getTime throws a NullPointerException.
		dest.writeLong(Publish.getTime());
		dest.writeString(ParentId);
	}
	
	public static final Parcelable.Creator<Comment> CREATOR = new Creator<Comment>() {  
		public Comment[] newArray(int size) {  
			return new Comment[size];  
		}  
		@Override
		public Comment createFromParcel(Parcel source) {
			// Reads must follow exactly the order used in writeToParcel; swapping two reads would
			// silently put, say, UserName into UserId.
			Comment comment = new Comment();
			comment.Id 			= source.readString();
			comment.RefId 		= source.readString();
			comment.UserId 		= source.readString();
			comment.UserName 	= source.readString();
			comment.RefUserId 	= source.readString();
			comment.RefUserName = source.readString();
			comment.Content 	= source.readString();
			comment.Publish 	= new Date(source.readLong());
			comment.ParentId 	= source.readString();
			return comment;
		}  
	};
}
