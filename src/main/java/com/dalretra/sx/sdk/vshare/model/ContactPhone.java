/*
 * Contact record for a phone list, with pinyin forms of the name kept alongside it so contacts can
 * be sorted. The static sort orders a list by full pinyin. Parcelable support writes and reads the
 * six string fields in one fixed order, so the contact can be passed in an Android Parcel.
 */
package com.dalretra.sx.sdk.vshare.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalretra.sx.sdk.vshare.utils.PinYinUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ContactPhone implements Parcelable, Serializable{
	
	private static final long serialVersionUID = -7988000837403849967L;
	public String id ="";
	public String name ="";
	public String phone = "";
	public String image_uri = "";
	public String name_pinyin = "";		// 姓名全拼
	public String name_letter = "";		// 姓名拼音首字母
	public ContactPhone(){
		
	}
	/**
	 * Only a non-empty name produces pinyin values. For a null or empty name, name_pinyin and
	 * name_letter keep their empty-string defaults, which sort before any non-empty pinyin.
	 */
	public ContactPhone(String n, String p){
		this.phone = p;
		if(!StringUtils.isEmpty(n)){
			this.name_pinyin = PinYinUtils.getPinYin(n);
			this.name_letter = PinYinUtils.getPinYinHeadChar(n);
		}
	}
	
	/**
	 * Sorts the given list in place and returns that same list, not a copy. The order is
	 * String.compareTo on full pinyin, so "li" comes before "wang".
	 */
	public static List<ContactPhone> sort(List<ContactPhone> all_contact){
		Collections.sort(all_contact, new Comparator<ContactPhone>() {
			@Override
			public int compare(ContactPhone lhs, ContactPhone rhs) {
				return lhs.name_pinyin.compareTo(rhs.name_pinyin);
			}
			
		});
		return all_contact;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel field for field, or
		// values land in the wrong fields.
		dest.writeString(this.id);
		dest.writeString(this.name);
		dest.writeString(this.phone);
		dest.writeString(this.image_uri);
		dest.writeString(this.name_pinyin);
		dest.writeString(this.name_letter);
	}
	
	public static final Parcelable.Creator<ContactPhone> CREATOR  = new Creator<ContactPhone>(){

		@Override
		public ContactPhone createFromParcel(Parcel source) {
			ContactPhone obj = new ContactPhone();
			obj.id = source.readString();
			obj.name = source.readString();
			obj.phone = source.readString();
			obj.image_uri = source.readString();
			obj.name_pinyin = source.readString();
			obj.name_letter = source.readString();
			return obj;
		}

		@Override
		public ContactPhone[] newArray(int size) {
			return new ContactPhone[size];
		}
	};
}
