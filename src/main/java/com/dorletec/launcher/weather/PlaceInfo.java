/*
 * Plain holder for a place's code, name, province and country. Each constructor fills more fields
 * and leaves the rest null, and none of them sets nameEn.
 */
package com.dorletec.launcher.weather;

public class PlaceInfo {
	public CharSequence province;
	public CharSequence country;
	public CharSequence code;
	public CharSequence nameEn;
	public CharSequence placename;
	public PlaceInfo(CharSequence code){
		this.code = code;
	}
	public PlaceInfo(CharSequence code,CharSequence placename){
		this.code = code;
		this.placename = placename;
	}
	public PlaceInfo (CharSequence code,CharSequence placename,
			CharSequence province,CharSequence country){
		this.code = code;
		this.placename = placename;
		this.province = province;
		this.country = country;
	}
}
