/*
 * Rewrites one device record in the device list stored in preferences: it sets the record's
 * seventh field to false and saves the whole list back.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;

public final class Push_ForceOff implements TypeDefine {

	
		public static void setRegPushVideoOff(Context context, int index) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			String getDevices = sharedPreferences.getString(
					"PELMETRA_DEVICE_BY_ROWAN", "");
			String[] AllData = getDevices.split("###ROWAN###");
			String data = "";
			// Records are split on "###ROWAN###" and fields on "@@@ROWAN@@@". An index past the
			// last record throws ArrayIndexOutOfBoundsException, and a record with fewer than
			// seven fields is saved unchanged.
			String[] devices = AllData[index].split("@@@ROWAN@@@");
			data += devices[0];
			for (int i = 1; i < devices.length; i++) {
				if (i == 6)
					data += "@@@ROWAN@@@" + false;
				else
					data += "@@@ROWAN@@@" + devices[i];
			}
			String newData = "";
			for (int j = 1; j < AllData.length; j++) {
				if (j == index) {
					newData += "###ROWAN###" + data;
					AllData[j] = data;
				} else
					newData += "###ROWAN###" + AllData[j];
			}
			sharedPreferences.edit()
					.putString("PELMETRA_DEVICE_BY_ROWAN", newData).commit();
		}
	}
