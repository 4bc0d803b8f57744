/*
 * Turns a cloud server reply made of key=value fields into a sorted array of CloudOO devices, and
 * keeps several SharedPreferences entries in step with it. Those entries are the device order
 * list, the cached item data, the online-status string, the sync time and a per-device settings
 * list. SetCloudInfo works in this sequence: prune deleted devices, merge the new order, resolve
 * item data, sort by order number, then build each CloudOO. For each device it calls
 * CheckCloudPref, so that user-set values survive a refresh. After the loop it may call
 * ClearCloudPref. A static helper then picks a list icon for a device.
 */
package com.brimelin.homesysvideo;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

final public class CloudManager implements TypeDefine {

	private final Context context;
	private SharedPreferences settings;
	
	/**
	 * After SetCloudInfo returns true this holds the number of filled entries in co; it is 0 after
	 * an empty order or a field-shape failure.
	 */
	public int Count = 0;
	public CloudOO[] co;
	private String pref_cloud_dev_list = "";
	/**
	 * Last split of pref_cloud_dev_list, shared by CheckCloudPref and ClearCloudPref.
	 */
	private String[] arrDevice;
	
	public CloudManager(Context context){
		this.context = context;
		settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
		
        //read back device list
        pref_cloud_dev_list = settings.getString("CLOUD_DEV_LIST", "");
	}
	
    private void LOG(LL lvl, String txt){
        PelmetraLib.LOG(lvl, "CloudManager", txt);
    }
    private void LOG(String txt){
        PelmetraLib.LOG(LL.D, "CloudManager", txt);
    }
	
	/**
	 * Returns true only when at least one device was built; all failures, including parse
	 * exceptions, are caught and give false.
	 */
	public boolean SetCloudInfo(final String strResult)
	{
		LOG(LL.V, "CloudResult length = " + (strResult == null ? 0 : strResult.length()));
		try{
			String szKey = "info=";
			final String strInfo = PelmetraLib.getCgiVal(strResult, szKey);
			LOG("info = " + strInfo);
			// The first "&" part of info is the sync time, saved at the end; "0" is the only value
			// that makes the stored order list be reused below.
			final String[] spInfo = strInfo.split("&");
			final String strSyncTime = spInfo[0];
			
			//remove items(d)
			String prefOrder = "";
			if (strSyncTime.equals("0"))
				prefOrder = settings.getString("CLOUD_ORDER_AAA", "");
			LOG(LL.V, "prefOrder = " + prefOrder);
			// The "=d" test is a cheap pre-check that some item is marked for deletion before
			// scanning every stored uuid.
			if (!prefOrder.equals("") && strResult.indexOf("=d")!=-1){
				LOG(LL.W, "start check remove item....");
				final String[] ss = prefOrder.split("&");
				// Order strings start with a header token, and every loop here skips index 0; "n"
				// takes that slot in the rebuilt list.
				String prefOrderNew = "n";
				// Each token is "uuid.order"; a uuid whose item value is "d" is dropped from the
				// order and its local folder is deleted, and all others are copied unchanged.
				for(int i=0, max=ss.length-1; i<max; i++){
					final String szUuid = ss[i+1].split("\\.")[0];
					String strItem = PelmetraLib.getCgiVal(strResult, "item."+szUuid+"=");
					if (strItem.equals("d")){
						LOG(LL.E, "remove -> " + szUuid);
						//remove the device folder of uuid
						final String szRemvoePath = PelmetraLib.getRootDir(context) + "/HomeSysVideo/" + szUuid;
                        LOG(LL.E, "remove path = " + szRemvoePath);
						final File rFile = new File(szRemvoePath);
						if (rFile.isDirectory()){
							final boolean bDeleted = PelmetraLib.deleteDirectory(rFile);
                            LOG(LL.I, "delete folder["+szUuid+"] => " + bDeleted);
						}
					}else
						prefOrderNew += "&" + ss[i+1];
				}
				LOG(LL.I, "remove new pref = " + prefOrderNew);
				settings.edit().putString("CLOUD_ORDER_AAA", prefOrderNew).commit();
				prefOrder = prefOrderNew;
			}
			
			String newOrder = PelmetraLib.getCgiVal(strResult, "order.aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa=");
			if (!newOrder.equals("")){
				if (prefOrder.equals("")){
					prefOrder = newOrder;
					settings.edit().putString("CLOUD_ORDER_AAA", prefOrder).commit();
				}else{
					// Merges new tokens into the stored order: a known uuid gets its order number
					// replaced in place, and an unknown one is appended. For example, with stored
					// "n&u1.3" and new "x&u1.1&u2.2", the result is "n&u1.1&u2.2".
					final String[] ns = newOrder.split("&");
					Count = ns.length - 1;
					for(int i=0; i<Count; i++){
						final String uuid = ns[i+1].split("\\.")[0];
						final String order = ns[i+1].split("\\.")[1];
						if (prefOrder.indexOf(uuid) != -1){
							final int posS = prefOrder.indexOf(uuid);
							int posE = prefOrder.indexOf("&", (posS+uuid.length()));
							if (posE == -1)
								posE = prefOrder.length();
							final String pre = prefOrder.substring(0, posS) + uuid + "." + order;
							prefOrder = pre + prefOrder.substring(posE, prefOrder.length());
							LOG(LL.W, "update s = " + prefOrder);
						}else{
							LOG(LL.W, "new => " + ns[i+1]);
							prefOrder += "&" + ns[i+1];
						}
					}
					//re-save order
					LOG(LL.I, "prefOrder = " + prefOrder);
					settings.edit().putString("CLOUD_ORDER_AAA", prefOrder).commit();
				}
			}
			LOG("order = " + prefOrder);
			
			String[] orderArr = prefOrder.split("&");
			// An empty string split on "&" yields one element, so both tests catch a list with a
			// header and no devices.
			if (prefOrder.equals("") || orderArr.length<2) {//empty= orderArr.length=1
				LOG(LL.E, "orderArr.length = " + orderArr.length);
				Count = 0;
				pref_cloud_dev_list = "";
				settings.edit().putString("CLOUD_DEV_LIST", "").commit();
                LOG(LL.E, "clear PREF_CLOUD_DEV_LIST !");
				return false;
			}
			
			
			Count = orderArr.length - 1;
			LOG(LL.I, "Count = " + Count);
			
			//OnLine check by status.on
			String szStatusOn = PelmetraLib.getCgiVal(strResult, "status.on=");
			// A "Failed" status falls back to the last saved status string; any other non-empty
			// value replaces it.
			if (szStatusOn!=null && !szStatusOn.equals("")){
				if (!szStatusOn.equals("Failed"))
					settings.edit().putString("CLOUD_CLOUD_STATUS_ON", szStatusOn).commit();
				else
					szStatusOn = settings.getString("CLOUD_CLOUD_STATUS_ON", "");
			}
			
			String cloudData = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
			final String[] szOrderA = new String[Count +1];
			String szSavedData = "";
			szOrderA[0] = orderArr[0];
			int iCount = 0;
			// Item data comes from the reply first and falls back to the cached
			// CLOUD_CLOUD_ITEM_DATA. Uuids found in neither are dropped, and the kept tokens are
			// packed into szOrderA after the header.
			for(int i=0; i<Count; i++){
				final String szSearch = "item." + orderArr[i+1].split("\\.")[0] + "=";
				String szAdd = PelmetraLib.getCgiVal(strResult, szSearch);
				if (szAdd.equals(""))
					szAdd = PelmetraLib.getCgiVal(cloudData, szSearch);
				
				if (szAdd.equals("")){
					LOG(LL.E, "Error!! " + szSearch);
				}else{
					szSavedData += szSearch + szAdd + "\n";
					szOrderA[++iCount] = orderArr[i+1];
				}
			}
			
			// If some items were missing, the order array shrinks to the kept entries; with none
			// left, the device list preference is cleared and the call fails.
			if (Count != iCount){
				LOG(LL.E, "iCount = " + iCount);
				Count = iCount;
				if (Count < 1) {
					settings.edit().putString("CLOUD_DEV_LIST", "").commit();
					return false;
				}else{
					final String[] tmpA = new String[Count +1];
					for (int i=0; i<tmpA.length; i++)
						tmpA[i] = szOrderA[i];
					
					orderArr = tmpA;
				}
			}
			
			//save item data from Cloud Result
			settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", szSavedData).commit();
			
			//start to sort order arr
			final int[] orders = new int[orderArr.length];
			final boolean[] blSelected = new boolean[orderArr.length];
			
			// A selection sort on the numeric order part; index 0 stays the header. For example,
			// the entries "u1.5", "u2.2" and "u3.5" at indices 1 to 3 give orders {0,2,1,3}.
			orders[0] = 0;
			for(int i=0; i<(orders.length-1); i++){
				int mini = 0;
				int minV = 0;
				boolean blFirst = true;
				for (int j=1; j<orderArr.length; j++){
					if (!blSelected[j]){
						final String[] s = orderArr[j].split("\\.");
						final int ik = Integer.parseInt(s[1]);
						// The strict "<" keeps earlier entries first on equal order numbers.
						if (blFirst || ik < minV){
							mini = j;
							minV = ik;
							blFirst = false;
						}
					}
				}
				
				blSelected[mini] = true;
				orders[i+1] = mini;
				LOG(LL.I, "### " + orderArr[mini]);
			}
			
			final String[] customOrderArr = new String[orderArr.length];
			for(int i=0; i<customOrderArr.length; i++){
				customOrderArr[i] = orderArr[orders[i]];
			}
			//end sort....
			
			
			//start write array
			co = new CloudOO[Count];
			for(int i=0; i<Count; i++){
				final String[] ss = customOrderArr[i+1].split("\\.");
				// Each token must be exactly "uuid.order"; otherwise Count is reset and the method
				// fails, leaving co partly filled.
				if (ss.length != 2){
					LOG(LL.E, "ss.length = " + ss.length);
					Count=0;
					return false;
				}
				
				co[i] = new CloudOO();
				co[i].uuid = ss[0];
				co[i].orderid = Integer.parseInt(ss[1]);
				// Online means the uuid appears anywhere inside the status-on string.
				co[i].OnLine = szStatusOn.indexOf(co[i].uuid) != -1;
				
                LOG(LL.V, ">>> " + ss[0] + " - " + ss[1]);
				
				final String strVal = PelmetraLib.getCgiVal(szSavedData, "item." + co[i].uuid + "=");
				LOG(LL.V, "dd length = " + strVal.length());
				// The item value needs at least 18 "&" fields; fewer throws, which the catch below
				// turns into false. Field 18, device_id, is optional and defaults to "0".
				final String[] spVal = strVal.split("&");
				final int iLen = spVal.length;
				co[i].IsBuddy = spVal[0].equals("b");
				co[i].device_name 		= spVal[1];
				co[i].username 			= spVal[2];
				co[i].password 			= spVal[3];
				co[i].URL 				= spVal[4];
				co[i].Port 				= spVal[5];
				co[i].mac_address 		= spVal[6];
				co[i].web_server_id 		= spVal[7];
				co[i].audio_channel 		= spVal[8];
				co[i].quality 			= spVal[9];
				co[i].resolution 			= spVal[10];
				co[i].device_type			= spVal[11].toUpperCase(Locale.getDefault());
				co[i].natt_server			= PelmetraLib.GetCloudExtraDataPref(context, 1, co[i], spVal[12]);
				co[i].buddy_can_conn		= spVal[13];
				co[i].buddy_count			= spVal[14];
				co[i].connct_time_each	= spVal[15];
				co[i].buddy_can_connect_single = spVal[16];
				co[i].user_level			= spVal[17];
				co[i].device_id			= (iLen>18)?spVal[18]:"0";
				
				//check preference data......... keep push status
				CheckCloudPref(i);
				
				// IsDVR is set after CheckCloudPref, and device_type is overridden to "NVR" for
				// device_id "3".
				co[i].IsDVR = co[i].device_id.equals("1") || co[i].device_id.equals("3");
				co[i].IsNVR = co[i].device_id.equals("3");
				if (co[i].IsNVR){
					co[i].device_type = "NVR";
				}
			}
			
			// If the stored list has more records than current devices (plus its leading empty
			// element), ClearCloudPref prunes the extras.
			arrDevice = pref_cloud_dev_list.split("###DEVICE###");
			if (arrDevice!=null && arrDevice.length > (Count+1))
				ClearCloudPref();
			
			LOG("Save SyncTime... " + strSyncTime);
			settings.edit().putString("CLOUD_SYNC_TIME", strSyncTime).commit();
			return true;		
		}catch(RuntimeException e){
            PelmetraLib.ELog(context, "CloudManager SetCloudInfo()", e);
            LOG(LL.E, "ERROR=" + e.toString());
		} catch (Exception e) {
            PelmetraLib.ELog(context, "CloudManager SetCloudInfo()", e);
            LOG(LL.E, "ERROR=" + e.toString());
		}
		return false;
	}
	
	/**
	 * Syncs one device's record in the device list. On a uuid match it copies the stored push,
	 * resolution and folder settings into co[index]. It rewrites that record only when the
	 * username or password changed, and otherwise returns without saving. With no match, or no
	 * records at all, it appends a record with default settings. Split errors are not caught here,
	 * so they reach the catch in SetCloudInfo.
	 */
	private void CheckCloudPref(int index){
		String strNewData = "###DEVICE###"; 
		arrDevice = pref_cloud_dev_list.split("###DEVICE###");
		if (arrDevice.length >= 2){
			boolean blFound = false;
			strNewData = "###DEVICE###";
			String szNew = "";
			for(int i=1; i<arrDevice.length; i++) {
				final String[] ss = arrDevice[i].split("@@@FIELD@@@");
				// Field 12 of a record is the uuid; every record must have at least 13 fields.
				if (co[index].uuid.equals(ss[12])){
					//MUST check UserLevel from last status to new status
					co[index].push_on = ss[6];
                    LOG(LL.I, "MATCH! so write push(" + ss[6] + ") uuid=" + co[index].uuid);
                    LOG(LL.V, "user=" + co[index].username + ", pref_user=" + ss[1]);
                    LOG("new userLevel="+co[index].user_level);
                    LOG("old userLevel="+ss[13]);
                    LOG("push_on=" + co[index].push_on);
					// A change of user level while push is on flags the device so push can be
					// turned off.
					if (co[index].push_on.equals("true") && !co[index].user_level.equals(ss[13])){
						//close push when permission changed
                        LOG(LL.E, "MUST CLOSE Push!!!");
						co[index].needClosePush = true;
					}
					co[index].push_status = ss[11];
					co[index].high_resolution				= ss[8];
					co[index].SubStreamResolution	= ss[10];
					co[index].dvr_net_indep = (ss.length>15)?ss[15]:"true";
					co[index].folder_path = (ss.length>16)?ss[16]:"";
					co[index].history_time = (ss.length>17)?ss[17]:"";
					
					//same account, keep preference as it is
					if (co[index].username.equals(ss[1]) && co[index].password.equals(ss[2]))
						return;
					
					LOG(LL.W, "user=" + co[index].username + ", pref_user=" + ss[1]);
					// Rebuilds the matched record with the new username and password, keeps the
					// stored values for the other fields, and keeps the other records in their
					// original order.
					strNewData += ss[0] + "@@@FIELD@@@";//0=device_name
					strNewData += co[index].username + "@@@FIELD@@@";
					strNewData += co[index].password + "@@@FIELD@@@";
					strNewData += ss[3] + "@@@FIELD@@@";//3=URL
					strNewData += ss[4] + "@@@FIELD@@@";//4=Port
					strNewData += ss[5] + "@@@FIELD@@@";//5=mac
					strNewData += ss[6] + "@@@FIELD@@@";//6=push
					strNewData += ss[7] + "@@@FIELD@@@";
					strNewData += ss[8] + "@@@FIELD@@@";//8=high_resolution
					strNewData += ss[9] + "@@@FIELD@@@";//9=quality
					strNewData += ss[10] + "@@@FIELD@@@";//10=SubStreamResolution
					strNewData += ss[11] + "@@@FIELD@@@";//11=push_status
					strNewData += ss[12] + "@@@FIELD@@@";//12=uuid
					strNewData += ss[13] + "@@@FIELD@@@";//13=user_level
					strNewData += ss[14] + "@@@FIELD@@@";//14=dev_id
					strNewData += co[index].dvr_net_indep + "@@@FIELD@@@";//15=dvr_net_indep
					if (ss.length>16)
						strNewData += ss[16] + "@@@FIELD@@@";//16=folder_path
					if (ss.length>17)
						strNewData += ss[17];//17=history_time
					szNew += strNewData;
					blFound = true;
				}else
					szNew += "###DEVICE###" + arrDevice[i];
			}
			
			if (blFound){
				pref_cloud_dev_list = szNew;
				settings.edit().putString("CLOUD_DEV_LIST", pref_cloud_dev_list).commit();
				return;
			}
		}
		//not found? then write into preference
		strNewData += co[index].device_name + "@@@FIELD@@@";//0=device_name
		strNewData += co[index].username + "@@@FIELD@@@";
		strNewData += co[index].password + "@@@FIELD@@@";
		strNewData += co[index].URL + "@@@FIELD@@@";//3=URL
		strNewData += co[index].Port + "@@@FIELD@@@";//4=Port
		strNewData += co[index].mac_address + "@@@FIELD@@@";//5=mac
		strNewData += "false" + "@@@FIELD@@@";//6=push		
		strNewData += "false" + "@@@FIELD@@@";
		strNewData += "false" + "@@@FIELD@@@";//8=high_resolution
		strNewData += co[index].quality + "@@@FIELD@@@";//9=quality
		strNewData += "false" + "@@@FIELD@@@";//10=SubStreamResolution
		strNewData += "false" + "@@@FIELD@@@";//11=push_status
		strNewData += co[index].uuid + "@@@FIELD@@@";//12=uuid
		strNewData += co[index].user_level + "@@@FIELD@@@";//13=user_level
		strNewData += co[index].device_id + "@@@FIELD@@@";//14=dev_id
		strNewData += "true" + "@@@FIELD@@@";//15=dvr_net_indep
		strNewData += "" + "@@@FIELD@@@";//16=folder_path
		strNewData += "";//17=history_time
		
		pref_cloud_dev_list += strNewData;
		settings.edit().putString("CLOUD_DEV_LIST", pref_cloud_dev_list).commit();
	}
	
	/**
	 * Keeps only stored records whose uuid matches a device in co. It saves the result only when
	 * the number of kept records equals Count; otherwise it logs the mismatch and leaves the
	 * preference unchanged.
	 */
	private void ClearCloudPref(){
		String data = "";
		int matchCount = 0;
        try {
            for(int i=1; i<arrDevice.length; i++) {
                String[] ss = arrDevice[i].split("@@@FIELD@@@");
                for (int ii = 0; ii < Count; ii++) {
                    if (co[ii].uuid.equals(ss[12])) {
                        LOG("MATCH! so keep this. uuid=" + co[ii].uuid);
                        matchCount++;
                        data += "###DEVICE###" + arrDevice[i];
                        break;
                    }
                }
            }


            if (matchCount==Count){
                settings.edit().putString("CLOUD_DEV_LIST", data).commit();
                LOG(LL.I, "PREF_CLOUD_DEV_LIST re-new...");
            }else
                LOG(LL.E, "not match so cannot clear pref. matchCount="+matchCount+", Count="+Count);
        }catch(Exception e){
            PelmetraLib.ELog(context, "CloudManager ClearCloudPref()", e);
        }
	}
	
	/**
	 * Picks one of three icon groups: an owner with no buddies, a buddy (shared when both connect
	 * flags are "1"), or an owner with buddies (shared when buddy_can_conn is "1"). Each group has
	 * online and offline icons, and within each a DVR uses the "2" variant, a vert device the
	 * plain one, and any other the "3" variant.
	 */
	public static int GetEzDeviceTypeImage(CloudOO ez){
		// indexOf > 0 means "FIX" must appear after the first character; a type that starts with
		// "FIX" does not count.
		final boolean vert = ez.device_type.indexOf("FIX")>0;
		
		if (!ez.IsBuddy && ez.buddy_count.equals("0")){
			if (ez.OnLine){
				return (ez.IsDVR)?R.drawable.type_owner_on2:(vert)?R.drawable.type_owner_on:R.drawable.type_owner_on3;
			}else
				return (ez.IsDVR)?R.drawable.type_owner_off2:(vert)?R.drawable.type_owner_off:R.drawable.type_owner_off3;			
		}else if (ez.IsBuddy){
			if (ez.buddy_can_conn.equals("1") && ez.buddy_can_connect_single.equals("1")){
				if (ez.OnLine){
					return (ez.IsDVR)?R.drawable.type_buddy_on_shareon2:(vert)?R.drawable.type_buddy_on_shareon:R.drawable.type_buddy_on_shareon3;
				}else
					return (ez.IsDVR)?R.drawable.type_buddy_off_shareon2:(vert)?R.drawable.type_buddy_off_shareon:R.drawable.type_buddy_off_shareon3;
			}else{
				if (ez.OnLine){
					return (ez.IsDVR)?R.drawable.type_buddy_on_shareoff2:(vert)?R.drawable.type_buddy_on_shareoff:R.drawable.type_buddy_on_shareoff3;
				}else
					return (ez.IsDVR)?R.drawable.type_buddy_off_shareoff2:(vert)?R.drawable.type_buddy_off_shareoff:R.drawable.type_buddy_off_shareoff3;					
			}
		}else{
			if (ez.buddy_can_conn.equals("1")){
				if (ez.OnLine){
					return (ez.IsDVR)?R.drawable.type_owner_on_shareon2:(vert)?R.drawable.type_owner_on_shareon:R.drawable.type_owner_on_shareon3;
				}else
					return (ez.IsDVR)?R.drawable.type_owner_off_shareon2:(vert)?R.drawable.type_owner_off_shareon:R.drawable.type_owner_off_shareon3;
			}else{
				if (ez.OnLine){
					return (ez.IsDVR)?R.drawable.type_owner_on_shareoff2:(vert)?R.drawable.type_owner_on_shareoff:R.drawable.type_owner_on_shareoff3;
				}else
					return (ez.IsDVR)?R.drawable.type_owner_off_shareoff2:(vert)?R.drawable.type_owner_off_shareoff:R.drawable.type_owner_off_shareoff3;					
			}
		}
	}
}
