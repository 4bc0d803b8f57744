/*
 * Keeps a per-device cache of login details and capability flags in one SharedPreferences string,
 * with one record per device keyed by MAC. SetCacheInfo joins the fields of a LiveOO into a record
 * and either replaces the record with the same MAC or appends it. GetCacheInfo finds the record by
 * MAC, can check the stored username and password, reads fields back by position, then fills in
 * the device type name, image and per-channel arrays. DelCacheInfo rewrites the string without
 * that MAC's records. All three use the same preferences name, key and separators, and the write
 * order must match the read indexes.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LiveCacheInfo implements TypeDefine {
	/**
	 * Guards log(), so debug output is off unless this is set to true.
	 */
	private static boolean DEBUG = false;
	
	/**
	 * The MAC is the first field of every record and is the key for matching.
	 */
	static final int I_MAC = 0;
	
	public static void SetCacheInfo(Context context, LiveOO o) {
		try {
			// A record needs a MAC to be found again, and the IP is required too; otherwise
			// nothing is stored.
			if(o == null || o.MAC.equals("") || o.IP.equals("")) {
				return;
			}
			boolean bDone = false;
			final String SP_NAME =  "EAGLEEYES_LITE_PREF";
			final String SPK_CACHE_LOGIN_INFO = "PELMETRA_CACHE_LOGIN_INFO_BY_TALVO";
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
			
			// The whole cache is one string, "" when nothing has been stored yet.
			String Old = sp.getString(SPK_CACHE_LOGIN_INFO, "");
			String New = "";
			log("Set Cache Info ["+ o.IP +"] " + o.MAC + " >>>>>");
			String FIELD_SEP = "@@@TALVO@@@";
			String info = "";
			// Each field is followed by FIELD_SEP. Positions count from 0: MAC 0, IP 1, Port 2,
			// Username 3, Password 4, then IsCloud 5 onward. GetCacheInfo reads the fields by
			// these positions.
			info += o.MAC + FIELD_SEP;
			info += o.IP + FIELD_SEP;
			info += o.Port + FIELD_SEP;
			info += o.Username + FIELD_SEP;
			info += o.Password + FIELD_SEP;
			info += o.IsCloud + FIELD_SEP;
			info += o.IsIndep + FIELD_SEP;
			info += o.IsNVR + FIELD_SEP;
			info += o.IsDVR + FIELD_SEP;
			info += o.IsHybrid + FIELD_SEP;
			info += o.IsDVR_Solo + FIELD_SEP;
			info += o.IsOldMpeg4Dvr + FIELD_SEP;
			info += o.IsVideoServer + FIELD_SEP;
			info += o.IsIPCam + FIELD_SEP;
			info += o.IsCamPTZ + FIELD_SEP;
			info += o.IsIpcamProfile + FIELD_SEP;
			info += o.IsIpcamResolutionIndependent + FIELD_SEP;
			info += o.IsMobileAdvance + FIELD_SEP;
			info += o.IsMobileFormat + FIELD_SEP;
			info += o.IsDvrMobileResolution + FIELD_SEP;
			
			// VideoChNum lands at position 20, which GetCacheInfo reads as I_Cloud+15.
			info += o.VideoChNum + FIELD_SEP;
			info += o.AudioChNum + FIELD_SEP;
			info += o.GuestFlag + FIELD_SEP;
			info += o.SuperFlag + FIELD_SEP;
			info += o.SepMobileResolutionFlag + FIELD_SEP;
			info += o.SubStreamResolution + FIELD_SEP;
			
			info += o.VideoFormat + FIELD_SEP;
			info += o.VGA_VideoFormat + FIELD_SEP;
			info += o.QVGA_VideoFormat + FIELD_SEP;
			
			info += o.NewPushMethod + FIELD_SEP;
			info += o.IsSupportIVS + FIELD_SEP;
			info += o.IsSupportPushVideo + FIELD_SEP;
			info += o.IsSupportPushStatus + FIELD_SEP;
			info += o.DownloadMethod + FIELD_SEP;
			info += o.IsSupportRecordPath + FIELD_SEP;
			info += o.IsHybridGoNvrRtspPath + FIELD_SEP;
			info += o.IsSupportFrameRateControl + FIELD_SEP;
			
			info += o.IsSupportAlarmOutControl + FIELD_SEP;
			
			info += o.IsSupportRuleEngine + FIELD_SEP;
			
			info += o.IsSupportAudioMute + FIELD_SEP;
			
			info += o.IsSupportRtspPlayback + FIELD_SEP;
			
			info += o.FrameRateControlValue + FIELD_SEP;
			
			info += o.IsNvrBox + FIELD_SEP;
			
			info += o.AudioOutChannelList + FIELD_SEP;
			
			// channel titles, 1-based, joined with '&'
			String ss = "";
			// Each title is prefixed with '&', so splitting gives an empty element 0 and keeps
			// titles 1-based. For example, 2 channels titled A and B give "&A&B". Missing or
			// out-of-range titles are written as empty.
			if(o.ChannelTitle != null) {
				for(int i=1;i<=o.VideoChNum;i++) {
					String t;
					if(i < o.ChannelTitle.length && o.ChannelTitle[i] != null) {
						t = o.ChannelTitle[i];
					} else {
						t = "";
					}
					ss += "&"+ t;
				}
			}
			
			log("Set Cache o.IP="+ o.IP +", o.IsIndep="+ o.IsIndep +", NVR="+ o.IsNVR);
			
			// Channel titles are the last field, at position 44.
			info += ss + FIELD_SEP;
			String ITEM_SEP = "###TALVO###";
			// Every record is prefixed with ITEM_SEP, so element 0 is always empty and the loop
			// starts at 1. An empty cache splits to [""], which skips the loop and goes straight
			// to append.
			String[] list = Old.split(ITEM_SEP);
			
			if(list.length > 1) {
				New = "";
				for(int i=1; i<list.length; i++) {				
					String[] aa = list[i].split(FIELD_SEP);
					// A matching record is replaced in place, so its order in the list is kept.
					// Every record with this MAC is replaced, not just the first.
					if(o.MAC.equals(aa[I_MAC])) {
						New += ITEM_SEP + info;
						bDone = true;
					} else {
						New += ITEM_SEP + list[i];
					}
				}
			}

			// With no existing record for this MAC, the new record is added at the end.
			if(bDone == false) {
				New += ITEM_SEP + info;
			}
			
			// commit() writes synchronously. Because it is the last step, an exception thrown
			// earlier leaves the stored cache unchanged.
			bDone = sp.edit().putString(SPK_CACHE_LOGIN_INFO, New).commit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the restored object, or null on missing MAC or IP, no matching record, a credential
	 * mismatch, or any exception. bCheckUserPass makes a stored record count only if its username
	 * and password equal those of oo.
	 */
	public static LiveOO GetCacheInfo(Context context, LiveOO oo, boolean bCheckUserPass) {
		try {
			LiveOO o = PelmetraLib.getLiveOO_clone(oo);
						
			if(o == null || o.MAC.equals("") || o.IP.equals("")) {
				if(o != null) {
					log("Error! Get Info ["+ o.IP +"] MAC="+ o.MAC);
				}
				return null;
			}
			
			final String SP_NAME =  "EAGLEEYES_LITE_PREF";
			final String SPK_CACHE_LOGIN_INFO = "PELMETRA_CACHE_LOGIN_INFO_BY_TALVO";
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
			
			String List = sp.getString(SPK_CACHE_LOGIN_INFO, "");
			log("Get Cache Info ["+ o.IP +"] MAC=" + o.MAC);
			
			String FIELD_SEP = "@@@TALVO@@@";
			String ITEM_SEP = "###TALVO###";
			
			String[] list = List.split(ITEM_SEP);
			
			// Uses the same layout as SetCacheInfo: element 0 is empty, and records start at index
			// 1.
			if(list.length > 1) {
				for(int i=1; i<list.length; i++) {				
					String[] aa = list[i].split(FIELD_SEP);
					
					// The first record with this MAC wins.
					if(o.MAC.equals(aa[I_MAC])) {
						
						log("match!!! iscloud="+ o.IsCloud +", NATT_EN="+ o.NATT_EN);
						
						if(bCheckUserPass) {
							String usr = aa[3];
							String pass = aa[4];
							// Stored fields 3 and 4 hold the username and password written by
							// SetCacheInfo.
							if(usr.equals(o.Username) == false || pass.equals(o.Password) == false) {
								log("But!! device info not match! User:'"+ o.Username +"' <-> '" + usr + "'");
								return null;
							}
						}
						
						// Position of IsCloud. The fields after it are addressed relative to this
						// value.
						final int I_Cloud = 5;
						
						o.GotCacheInfo = true;
						
						// Booleans were written as "true" or "false", and any other text reads
						// back as false.
						o.IsCloud		= aa[I_Cloud+ 0].equals("true");
						o.IsIndep		= aa[I_Cloud+ 1].equals("true");
						o.IsNVR			= aa[I_Cloud+ 2].equals("true");
						o.IsDVR 		= aa[I_Cloud+ 3].equals("true");
						
						// For a cloud DVR that has o.co, independence comes from co.dvr_net_indep
						// instead of the cache. Any value other than "false" means true.
						if(o.IsDVR && o.IsCloud && o.co != null) {
							o.IsIndep = o.co.dvr_net_indep.equals("false") ? false : true;
						}
						
						o.IsHybrid				   = aa[I_Cloud+ 4].equals("true");
						o.IsDVR_Solo			   = aa[I_Cloud+ 5].equals("true");
						o.IsOldMpeg4Dvr            = aa[I_Cloud+ 6].equals("true");
						o.IsVideoServer            = aa[I_Cloud+ 7].equals("true");
						o.IsIPCam 				   = aa[I_Cloud+ 8].equals("true");
						o.IsCamPTZ 				   = aa[I_Cloud+ 9].equals("true");
						o.IsIpcamProfile           = aa[I_Cloud+10].equals("true");
						o.IsIpcamResolutionIndependent = aa[I_Cloud+11].equals("true");
						o.IsMobileAdvance          = aa[I_Cloud+12].equals("true");
						o.IsMobileFormat           = aa[I_Cloud+13].equals("true");
						o.IsDvrMobileResolution    = aa[I_Cloud+14].equals("true");
						
						// Any malformed number throws here and is caught, so the method returns
						// null.
						o.VideoChNum               = Integer.parseInt(aa[I_Cloud+15]);
						o.AudioChNum               = Integer.parseInt(aa[I_Cloud+16]);
						o.GuestFlag                = aa[I_Cloud+17].equals("true");
						o.SuperFlag                = aa[I_Cloud+18].equals("true");
						o.SepMobileResolutionFlag  = aa[I_Cloud+19].equals("true");
						
						// SubStreamResolution (I_Cloud+20) is not restored
						
						o.VideoFormat              = aa[I_Cloud+21]; // Format
									
						o.VGA_VideoFormat 		   = aa[I_Cloud+22];
						o.QVGA_VideoFormat 		   = aa[I_Cloud+23];
						
						o.NewPushMethod 		   = aa[I_Cloud+24].equals("true");
						o.IsSupportIVS 			   = aa[I_Cloud+25].equals("true");
						o.IsSupportPushVideo 	   = aa[I_Cloud+26].equals("true");
						o.IsSupportPushStatus 	   = aa[I_Cloud+27].equals("true");
						o.DownloadMethod 		   = Integer.parseInt(aa[I_Cloud+28]);
						o.IsSupportRecordPath 	   = aa[I_Cloud+29].equals("true");		
						o.IsHybridGoNvrRtspPath    = aa[I_Cloud+30].equals("true");
						o.IsSupportFrameRateControl= aa[I_Cloud+31].equals("true");
						
						o.IsSupportAlarmOutControl = aa[I_Cloud+32].equals("true");
						
						o.IsSupportRuleEngine 	   = aa[I_Cloud+33].equals("true");
						
						o.IsSupportAudioMute = aa[I_Cloud+34].equals("true");
						
						o.IsSupportRtspPlayback = aa[I_Cloud+35].equals("true");
						
						o.FrameRateControlValue	= Integer.parseInt(aa[I_Cloud+36]);
						
						o.IsNvrBox				= aa[I_Cloud+37].equals("true");
						
						o.AudioOutChannelList	= aa[I_Cloud+38];
						
						// Java's split drops trailing empty strings. If no titles were written,
						// the record ends with two separators and splits to 44 elements, so this
						// block is skipped and ChannelTitle is left as it was.
						if(aa.length > I_Cloud+39) {
							final int n = I_Cloud+39;
							String[] c = aa[n].split("&");
								
							// Index 0 is unused, so titles sit at 1..VideoChNum. A title missing
							// from c, such as a trailing empty title dropped by split, stays null.
							o.ChannelTitle = new String[o.VideoChNum + 1];
								
							for(int j=1; j<=o.VideoChNum; j++) {
								if(j < c.length) {
									o.ChannelTitle[j] = c[j];
								}
							}
						}
						
						// More than 16 video channels marks the device as a super DVR.
						o.IsSuperDvr = o.VideoChNum>16 ? true : false;
						o.DeviceTypeName = GetDeviceTypeName(o);
						o.DeviceTypeImage = GetDeviceTypeImage(o);
						
						// Fills in and returns the same object o, with its per-channel arrays
						// allocated.
						LiveOO n = GetInitChannelArray(o);
						
						// A one-character Quality is taken as a 0-based profile number. For
						// example, "0" gives IpcamProfileUse 1.
						if(n.IsIpcamProfile && n.Quality.length() < 2) {
							n.IpcamProfileUse = Integer.parseInt(n.Quality) + 1;
						}
						
						log("--> VideoChNum="+ n.VideoChNum +", IsIPCam="+ n.IsIPCam +", IsDVR="+ n.IsDVR +
																		    ", IsIndep="+ n.IsIndep +
																		   ", IsNVR="+ n.IsNVR);
						
						return n;
					}				
				}
			}		
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("QQQ", "e="+ e.toString());
		}
		
		// Reached when the cache is empty, no MAC matched, or an exception was caught.
		log("No match~");
		
		return null;
	}
	
	/**
	 * Raises VideoChNum to at least 1 and allocates fresh per-channel arrays, which replaces any
	 * earlier contents. The DVR/NVR arrays are allocated only for those device types and are
	 * otherwise left untouched.
	 */
	private static LiveOO GetInitChannelArray(LiveOO o) {
		// at least one channel so the arrays are never empty
		if(o.VideoChNum < 1) o.VideoChNum = 1; 
		
		o.myPtzPan 		   	 = new boolean[o.VideoChNum];
		o.myPtzTilt 		 = new boolean[o.VideoChNum];
		o.myPtzZoom 		 = new boolean[o.VideoChNum];
		o.myPtzFocus 		 = new boolean[o.VideoChNum];
		o.myPtzAutoTrack 	 = new boolean[o.VideoChNum];
		o.myPtzPreset 		 = new boolean[o.VideoChNum];
		o.myPtzAutoPan 		 = new boolean[o.VideoChNum];
		o.myPtzSmartZoom 	 = new boolean[o.VideoChNum];
		o.myPtzSmartZoom10   = new boolean[o.VideoChNum];
		o.myPtzIRControl     = new boolean[o.VideoChNum];
		o.myPtzIRControlOn   = new boolean[o.VideoChNum];
		o.myDvrDCCS 		 = new boolean[o.VideoChNum];
		o.myRecord           = new boolean[o.VideoChNum];
		o.myPtzEPTZ          = new boolean[o.VideoChNum]; 
		o.myDvrQuickPtz      = new boolean[o.VideoChNum];
		
		if(o.IsDVR || o.IsNVR) {
			o.myDvrDevType 	 = new String[o.VideoChNum];
			o.myDvrPtzFlag 	 = new boolean[o.VideoChNum];
			o.myDvrDeviceId  = new int[o.VideoChNum];
			o.myDvrProtocol  = new String[o.VideoChNum];
			o.myDvrAlarmOut  = new boolean[o.VideoChNum];
		}
		
		return o;		
	}
	
	/**
	 * Checks run in priority order, with DVR as the fallback. Only the DVR, NVR, MPEG4 and video
	 * server labels end in a space. For example, an NVR with 8 channels gives "NVR (8 CH)", while
	 * a fixed IP camera with 4 channels gives "IPCAM (FIXED)(4 CH)".
	 */
	public static String GetDeviceTypeName(LiveOO o) {
		String s;
		if(o.IsNVR) {
			s = "NVR ";
		} else if(o.IsVideoServer) {
			s = "VIDEO SERVER ";
		} else if(o.IsCamPTZ) {
			s = "IPCAM (DOME)";
		} else if(o.IsIPCam) {
			s = "IPCAM (FIXED)";
		} else if(o.IsOldMpeg4Dvr) {
			s = "MPEG4 DVR ";
		} else {
			s = "DVR ";
		}
		
		return o.VideoChNum > 1 ? ( s +"("+ o.VideoChNum +" CH)" ) : s; 
	}
	/**
	 * Uses a different order from GetDeviceTypeName: video server is checked first, NVR and DVR
	 * share one image, and the unknown image is the fallback.
	 */
	private static int GetDeviceTypeImage(LiveOO o) {
		if(o.IsVideoServer) {
			return R.drawable.type_videoserver;
		} else if(o.IsNVR || o.IsDVR) {
			return R.drawable.type_nvr_dvr;
		} else if(o.IsCamPTZ) {
			return R.drawable.type_dome;
		} else if(o.IsIPCam) {
			return R.drawable.type_ipcam;
		} else {
			return R.drawable.type_unknown;
		}
	}
	
	/**
	 * Removes every record whose MAC matches and always returns null. Storage is rewritten only
	 * when the cache held at least one record.
	 */
	public static LiveOO DelCacheInfo(Context context, LiveOO o) {
		try {
			final String SP_NAME =  "EAGLEEYES_LITE_PREF";
			final String SPK_CACHE_LOGIN_INFO = "PELMETRA_CACHE_LOGIN_INFO_BY_TALVO";
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, 0);
			
			String strRet = sp.getString(SPK_CACHE_LOGIN_INFO, "");
			
			log("Delete Cache Info ["+ o.Title +"] MAC:" + o.MAC);
			
			String FIELD_SEP = "@@@TALVO@@@";
			String ITEM_SEP = "###TALVO###";
			
			String[] list2 = strRet.split(ITEM_SEP);
			
			if(list2.length > 1) {
				String New = "";
				for(int i=1; i<list2.length; i++) {				
					String[] aa = list2[i].split(FIELD_SEP);
					// Non-matching records are copied unchanged with their ITEM_SEP prefix, so the
					// layout stays readable by the other two methods.
					if(o.MAC.equals(aa[I_MAC]) == false) {
						New += ITEM_SEP + list2[i];
					}
				}
				sp.edit().putString(SPK_CACHE_LOGIN_INFO, New).commit();
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.e("QQQ", "e="+ e.toString());
		}	
	
		return null;		
	}
	
	/**
	 * Sends output to Logcat with tag "GGG" only when DEBUG is set.
	 */
	private static void log(String s) {
		if(DEBUG) {
			Log.d("GGG", s);
		}
	}
	
}
