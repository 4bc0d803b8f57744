/*
 * A plain holder for one cloud device. SetCloudInfo fills it from the server item fields and from
 * the stored device record, and the list-icon helper reads it.
 */
package com.brimelin.homesysvideo;

public class CloudOO {
	/**
	 * Replaced by the parsed order number; this is the sort key within SetCloudInfo.
	 */
	public int orderid = 0xFFFF;
	public String uuid = "";
	public String device_name 	= "";
	public String username 		= "";
	public String password 		= "";
	public String URL 			= "";
	public String Port 			= "";
	public String mac_address 	= "";
	public String web_server_id = "";
	public String audio_channel = "0";
	public String quality 		= "0";
	public String resolution 	= "0";
	public String device_type	= "";
	public String natt_server	= "";
	public String buddy_can_conn	= "0";
	public String buddy_count		= "0";
	public String connct_time_each	="0";
	public String buddy_can_connect_single="0";
	public String user_level		= "";
	public String device_id		= "0";//1 or 3 = DVR, 3 = NVR
	public String push_on			= "false";//keep preference
	public String push_status		= "false";//keep preference
	public String high_resolution	= "false";//keep preference
	public String dvr_net_indep 	= "true"; //keep preference
	public String folder_path 		= "";	 //keep preference
	public String history_time 		= ""; 	 //keep preference
	public String SubStreamResolution 		= "";

	/**
	 * True when the first item field is "b".
	 */
	public boolean IsBuddy = false;
	public boolean OnLine = false;
	public boolean IsDVR = false;
	public boolean IsNVR = false;
	
	public boolean tmpPick = false;
	/**
	 * Set by CheckCloudPref when push was on and the stored user level differs from the new one.
	 */
	public boolean needClosePush = false;
}
