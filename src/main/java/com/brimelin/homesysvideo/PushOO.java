/*
 * Plain data holder for one push or playback request, held in public mutable fields. Strings start
 * empty, numbers start at 0 and flags start false, so none of the fields begins as null.
 */
package com.brimelin.homesysvideo;

public class PushOO implements TypeDefine {
	public String PlayMethod = "";
	public String MAC = "";
	public boolean CanPlay = false;
	public boolean IsCloud = false;
	public String uuid = "";
	public int ListSelectedIndex = 0;
	public String StartTime = "";
	public String EndTime = "";
	public int VideoChannel = 0;
	public String VideoTitle = "";
	public String VideoMessage = "";
	public String VideoUser = "";
	public String VideoPass = "";
	public String VideoIp = "";
	public int VideoPort=0;
	public boolean AudioEnable = false;
	public boolean NewPushMethod = false;
}
