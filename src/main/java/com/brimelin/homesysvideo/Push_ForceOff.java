package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;

public final class Push_ForceOff implements TypeDefine {

	
		public static void setRegPushVideoOff(Context context, int index) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String getDevices = sharedPreferences.getString(
					"VENDOR_DEVICE_BY_OWNER", "");
			String[] AllData = getDevices.split("###OWNER###");
			String data = "";
			String[] devices = AllData[index].split("@@@OWNER@@@");
			data += devices[0];
			for (int i = 1; i < devices.length; i++) {
				if (i == 6)
					data += "@@@OWNER@@@" + false;
				else
					data += "@@@OWNER@@@" + devices[i];
			}
			String newData = "";
			for (int j = 1; j < AllData.length; j++) {
				if (j == index) {
					newData += "###OWNER###" + data;
					AllData[j] = data;
				} else
					newData += "###OWNER###" + AllData[j];
			}
			sharedPreferences.edit()
					.putString("VENDOR_DEVICE_BY_OWNER", newData).commit();
		}
	}
