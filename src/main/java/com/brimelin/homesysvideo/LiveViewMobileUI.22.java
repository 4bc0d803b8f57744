package com.brimelin.homesysvideo;

import android.app.Activity;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The three static maps are shared by every instance and are read only by category 26 of the log
 * parser. Keys of HddPhysicalInfoMap are matched against labels like "hdd0", its values against
 * HddExtraInfoMap values, and HddPhysicalIndexMap values must parse as integers.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine{
	public static HashMap<String, String> HddExtraInfoMap;
	public static HashMap<String, String> HddPhysicalIndexMap;
	public static HashMap<String, String> HddPhysicalInfoMap;
	
	/**
	 * Only four states have text; any other status comes back as its digits. Category 29 passes
	 * value & 3, so 0 to 3 can arrive here.
	 */
	private String getHealthyStr1 (int status) {
		switch (status) {
			case 0: 
				return getString(R.string.log_ok);

			case 1: 
				return getString(R.string.log_rebuild);

			case 2: 
				return getString(R.string.log_fail);

			case 3: 
				return getString(R.string.log_no_hdd);
			default:
				return "" + status;
		}
	}
	
	/**
	 * Only 0 and 1 have text, so statuses 2 and 3 from value & 3 are shown as "2" and "3".
	 */
	private String getHealthyStr2 (int status) {
		switch (status) {
			case 0: 
				return getString(R.string.log_ok);

			case 1: 
				return getString(R.string.log_fail);

			default:
				return "" + status;
		}
	}
	
	/**
	 * Reads fields 0, 1 and 4 as integers, and field 5 as text for some categories. Unknown
	 * combinations return "[cat] [evt] ???". Known ones return the type text, followed by "
	 * (info)" when there is info text that differs from it.
	 */
	private String parseSysLogInfo (String satrArray[]) {
		String  logStr;
		String  logInfoStr;
		logStr = logInfoStr = "" ;

		int logTypeInt;
		int logInfoInt;
		boolean parsed = false;

		// This default type stays for categories that choose no type: 20, 22, and 26 when the low
		// nibble of evt is 0.
		logTypeInt = R.string.log_clear_hdd;
		logInfoInt = 0;
		try{
			int cat = Integer.parseInt(satrArray[0]);
			int evt = Integer.parseInt(satrArray[1]);
			int value = Integer.parseInt(satrArray[4]);
			// After all three numbers are read, a later exception (a missing field 5, a bad index
			// map value) keeps the type chosen so far.
			parsed = true;

			// logTypeInt == 0 marks an unknown log entry
			switch(cat){
			case 0:
			case 28:
				switch(value){
					case 1:
						logTypeInt= R.string.log_wan_port_disconnected;
						break;
					case 2:
						logTypeInt= R.string.log_wan_port_plugged_in;
						break;
					case 3:
						logTypeInt= R.string.log_internet_connected;
						break;
					case 4:
						logTypeInt= R.string.log_lan_port_disconnected;
						break;
					case 5:
						logTypeInt= R.string.log_lan_port_plugged_in;
						break;
					case 6:
						logTypeInt= R.string.log_internet_disconnected;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				break;
			case 1:
				switch(value){
				case 0:
					logTypeInt= R.string.log_power_off;
					break;
				case 1:
					logTypeInt= R.string.log_power_on;
					break;
				default:
					logTypeInt = 0;
					break;
				}
				break;
			case 2:
				if( value == 0)
					logTypeInt = R.string.log_video_connected;
				else
					logTypeInt = R.string.log_video_loss;
				logInfoStr = satrArray[1] ;
				break;
			case 3:
				logTypeInt = R.string.log_hdd_full;
				break;
			case 4:
				logTypeInt = value==1?R.string.log_mail_ok:R.string.log_mail_fail;
				break;
			case 5:
				logTypeInt = value==1?R.string.log_ftp_ok:R.string.log_ftp_fail;
				break; 
			case 6:
				logTypeInt = R.string.log_key_lock;
				if (evt == 0 )
					logInfoStr = satrArray[5];				
				break;
			case 7:
				logTypeInt = R.string.log_key_unlock;
				if (evt == 0 )
					logInfoStr = satrArray[5];				
				break;
			case 8:
				logTypeInt= R.string.log_reset_default;
				break;
			case 9:
				logTypeInt = R.string.log_net_login;
				logInfoStr = satrArray[5];
				break;
			case 10:
				logTypeInt = R.string.log_hdd_error;
				break;
			case 11:
				logTypeInt = R.string.log_dma_error;
				break;
			case 12:
				logTypeInt = R.string.log_usb_init_failed;
				break;
			case 13:
				logTypeInt = R.string.log_hdd_door_open;
				break;
			case 14:
				logTypeInt = R.string.log_hdd_door_close;
				break;
			case 15:
				logTypeInt = value==1?R.string.log_ddns_ok:R.string.log_ddns_fail;
				break;
			case 16:
				logTypeInt = R.string.log_pppoe;
				break;
			case 17:
				logTypeInt = R.string.log_dhcp;
				break;
			case 18:
				if (evt == 15)
					logTypeInt = R.string.log_lock_ip_address;
				else if (value == 5)
					logTypeInt = R.string.log_auto_reboot;
				else
					logTypeInt = R.string.log_system_error;
				// Event 17 with value 5 shows only the auto reboot text. For other events 0x08 or
				// above 0x12, the default branch keeps the type set above and adds "evt-value" as
				// info.
				if (!(evt == 17 && value == 5)) {
					if (evt == 15) {
						logInfoStr = satrArray[5];
					} else {
						// the error detail replaces the generic system error text
						switch (evt ) {
							case 0x01:
								logTypeInt = R.string.log_av087_error;
								break;
							case 0x02:
								logTypeInt = R.string.log_av087_buffer_full;
								break;
							case 0x03:
								logTypeInt = R.string.log_av087_buffer_empty;
								break;
							case 0x04:
								logTypeInt = R.string.log_ide_error;
								break;
							case 0x05:
								logTypeInt = R.string.log_scan_disk;
								break;
							case 0x06:
								logTypeInt = R.string.log_top_fat_error;
								break;
							case 0x07:
								logTypeInt = R.string.log_hdd_error_skip;
								break;
							case 0x09:
								logTypeInt = R.string.log_hdd_error_status1;
								break;
							case 0x0A:
								logTypeInt = R.string.log_hdd_error_status2;
								break;
							case 0x0B:
								logTypeInt = R.string.log_hdd_error_status3;
								break;
							case 0x0C:
								logTypeInt = R.string.log_mcu_error_message;
								break;
							case 0x0D:
								logTypeInt = R.string.log_mcu_error_crash;
								break;
							case 0x0E:
								logTypeInt = R.string.log_security_error;
								break;
							case 0x0F:
								logTypeInt = R.string.log_lock_ip_address;
								break;
							case 0x10:
								logTypeInt = R.string.log_device_init_fail;
								break;
							case 0x11:
								logTypeInt = R.string.log_error_to_reboot;
								break;
							case 0x12:
								logTypeInt = R.string.log_the_system_is_busy;
								break;
							default:
								logInfoStr = new StringBuilder().append(satrArray[1]).append("-").append(satrArray[4]).toString();
								break;
						}
					}
				}
				break;
			case 19:
				logTypeInt = R.string.log_sntp;
				break;
			case 20:
				logInfoStr = "HDD-" + satrArray[4];  
				break;
			case 21:
				if (value == 7) {
					logTypeInt = R.string.log_3g_phone_lost;
				} else {
					switch(value){
						case 1:
							logTypeInt= R.string.log_guard_on;
							break ;
						case 2:
							logTypeInt= R.string.log_guard_off;
							break ;
						case 3:
							logTypeInt=R.string.log_ambush ;
							break;
						default:
							logTypeInt=R.string.log_internal_alarm ;
							break ;
					}
				}
				break;
			case 22: {
				// evt 1 means success. Value 1 selects the video call text and every other value
				// the SMS text. logStr is set directly, so the resource lookup below is skipped.
				String sendResult = ((evt==1)?"OK":"Fail");
				logStr = (value != 1) ? "SMS " + sendResult : "Video Call " + sendResult;
				break;
			}
			case 24:
				switch(value){
					case 1:
						logTypeInt = R.string.log_ez_networking_online;
						break ;
					case 2:
						logTypeInt = R.string.log_ez_networking_offline;
						break ;
					default:
						logTypeInt = R.string.log_network_information;
						break;
				}
				
				// Values 1 to 8 also get a detail text, which later replaces logInfoStr. Value 1,
				// for example, gives the online text followed by the NAT OK text in parentheses.
				switch(value){
					case 1:
						logInfoInt = R.string.log_nat_ok;
						break ;
					case 2:
						logInfoInt = R.string.log_nat_fail;
						break ;
					case 3:
						logInfoInt = R.string.log_nat_wrong_mac_address;
						break ;
					case 4:
						logInfoInt = R.string.log_nat_wrong_password;
						break ;
					case 5:
						logInfoInt = R.string.log_wireless_authenticate_failed;
						break ;
					case 6:
						logInfoInt = R.string.log_wireless_connection_failed;
						break ;
					case 7:
						logInfoInt = R.string.log_sms_error;
						break ;
					case 8:
						logInfoInt = R.string.log_sms_no_credits;
						break ;
					default:
						break;
				}
				break ;
			case 25:
				logTypeInt = R.string.log_backup_data;
				switch (value ) {
				case 0xff:
					logInfoInt = R.string.log_start;
					break;
				case 0:
					logInfoInt = R.string.log_end_fail;
					break;
				case 1:
					logInfoInt = R.string.log_end_ok;
					break;
				default:
					break;
				}
				break ;
			case 26: {
				// evt packs the disk number in its high nibble and the error in its low nibble.
				// For example, evt 0x21 gives error 1 (temperature) on "hdd2".
				int hddErr = evt & 0xf;
				if (hddErr == 1)
					logTypeInt = R.string.log_hdd_temperature_alert;
				else if (hddErr == 2)
					logTypeInt = R.string.log_no_hdd;
				else if (hddErr != 0)
					logTypeInt = 0;

				// Without both maps the entry keeps its type and gets no disk info.
				if(HddPhysicalInfoMap == null || HddExtraInfoMap == null)
					break;
				
				// find the partition label of the disk named by the upper bits
				String partitionLabel = "hdd" + ((evt & 0xf0)>>4);
				Iterator<Map.Entry<String, String>> iter = HddPhysicalInfoMap.entrySet().iterator();
				while(iter.hasNext()){
					Map.Entry<String, String> entry = iter.next();
					if(partitionLabel.equals(entry.getKey())){
						Iterator<Map.Entry<String, String>> iter2 = HddExtraInfoMap.entrySet().iterator();
						while(iter2.hasNext()){
							Map.Entry<String, String> entry2 = iter2.next();
							if(entry.getValue().equals(entry2.getValue())){
								logInfoStr = entry2.getKey();
								break;
							}
						}
						break;
					}
				}

				if (hddErr == 0){
					// There is no break here, so when several index entries equal value, the last
					// match wins.
					for (Map.Entry<String, String> entry : HddPhysicalIndexMap.entrySet()) {
						if(Integer.parseInt(entry.getValue()) == value){
							String[] keyArr = HddPhysicalInfoMap.get(entry.getKey()).split("-");
							if(keyArr.length >= 3){
								// Keeps the first two dash-separated parts: "a-b-c" becomes "a-b",
								// which is then looked up among HddExtraInfoMap values.
								String str = keyArr[0]+"-"+keyArr[1];
								for (Map.Entry<String, String> entry2 : HddExtraInfoMap.entrySet()) {
									if(str.equals(entry2.getValue())){
										logInfoStr = entry2.getKey();
										break;
									}
								}
							}
						}
					}
				}else if (hddErr == 1){
					logInfoStr = satrArray[4] ;
				}				
				break;
			}
			case 27:
				switch(value){
					case 1:
						logTypeInt = R.string.log_ups_power_lost;
						break;
					case 2:
						logTypeInt = R.string.log_ups_power_recovered;
						break;
					case 3:
						logTypeInt = R.string.log_iem_battery_low;
						break;
					case 4:
						logTypeInt = R.string.log_iem_channel_link;
						break;
					case 5:
						logTypeInt = R.string.log_iem_channel_lost;
						break;
					case 6:
						logTypeInt = R.string.log_iem_channel_fault;
						break;
					case 7:
						logTypeInt = R.string.log_iem_channel_status;
						break;
					case 8:
						logTypeInt = R.string.log_ups_battery_disconnected;
						break;
					case 9:
						logTypeInt = R.string.log_ups_battery_full;
						break;
					case 16:
						logTypeInt = R.string.log_iem_connected;
						break;
					case 17:
						logTypeInt = R.string.log_iem_disconnected;
						break;
					case 18:
						logTypeInt = R.string.log_iem_current_alert;
						break;
					case 32:
						logTypeInt = R.string.log_iem_upgrade_fw_success;
						break;
					case 33:
						logTypeInt = R.string.log_iem_upgrade_fw_fail;
						break;
					case 48:
						logTypeInt = R.string.log_iem_ups_connected;
						break;
					case 49:
						logTypeInt = R.string.log_iem_ups_disconnected;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				break;
			case 29: {
				switch(evt){
					case 0:
						logTypeInt = R.string.log_system_time_adjusted;
						break;
					case 1:
						logTypeInt = R.string.log_manual_record;
						break;
					case 2:
						logTypeInt = R.string.log_event_record;
						break;
					case 3:
						logTypeInt = R.string.log_timer_record;
						break;
					case 4:
						logTypeInt = R.string.log_switch_failover;
						break;
					case 5:
						logTypeInt = R.string.log_hdd_health_status;
						break;
					case 6:
						logTypeInt = R.string.log_power_health_status;
						break;
					case 7:
						logTypeInt = R.string.log_fan_health_status;
						break;
					case 8:
						logTypeInt = R.string.log_cancel_ipcam_restoring;
						break;
					case 9:
						logTypeInt = R.string.log_ipcam_restoring_failed;
						break;
					case 10:
						logTypeInt = R.string.log_skip_ipcam_restoring;
						break;
					case 11:
						logTypeInt = R.string.log_ipcam_audio_disconnected;
						break;
					case 12:
						logTypeInt = R.string.log_ipcam_video_disconnected;
						break;
					case 13:
						logTypeInt = R.string.log_ipcam_media_disconnected;
						break;
					case 14:
						logTypeInt = R.string.log_ipcam_status_disconnected;
						break;
					case 15:
						logTypeInt = R.string.log_ipcam_mobile_disconnected;
						break;
					case 16:
						logTypeInt = R.string.log_fail_to_update_ipcam_parameter;
						break;
					case 17:
						logTypeInt = R.string.log_update_ipcam_parameter_timeout;
						break;
					case 18:
						logTypeInt = R.string.log_restore_to_old_database_version;
						break;
					default:
						logTypeInt = 0;
						break;
				}
				// health status: device index in the upper bits, state in the lowest two bits
				int channel = (value&0xfc)>>6;
				int status = value & 3;
				String healthyStr;
				int deviceStrId;
				switch(evt){
					case 5:
						deviceStrId = R.string.log_hard_disk;
						healthyStr = getHealthyStr1(status);
						break;
					case 6:
						deviceStrId = R.string.log_power;
						healthyStr = getHealthyStr2(status);
						break;
					case 7:
						deviceStrId = R.string.log_fan;
						healthyStr = getHealthyStr2(status);
						break;
					default:
						healthyStr = "";
						deviceStrId = 0;
						break;
				}
				// Events other than 5 to 7 show the raw value as info.
				logInfoStr = deviceStrId == 0 ? "" + value
						: getString(deviceStrId) + "-" + channel + " " + healthyStr;
				break;
			}
			default:
				logTypeInt = 0;
				break;
			}
			
			if (logTypeInt == 0) return "[" + cat + "] [" + evt + "] ???";
		} catch (Exception e) {
			if (!parsed)
				logTypeInt = 0;
			e.printStackTrace();
		}

		if (logStr.equals(""))
			logStr = getString(logTypeInt);
		// A detail resource always overrides any info text set earlier.
		if (logInfoInt > 0)
			logInfoStr = getString(logInfoInt);
		// Info equal to the type text or empty is dropped to avoid "X (X)" and "X ()".
		if (!logStr.equals(logInfoStr) && !logInfoStr.equals(""))
			return logStr + " (" + logInfoStr + ")";
		return logStr;
	}
	
}
