/*
 * Shows the device list as a draggable list so the user can reorder devices, then writes the new
 * order back to storage. SetCreate picks one of three modes (folder list, multi-device groups or
 * the plain list) and fills parallel static lists whose row 0 is an empty header entry, kept
 * disabled through groupKey. The inner DragListAdapter draws rows and moves the parallel entries
 * when a row is dragged (setList). In savePref it compares the new order with the snapshot in
 * listIndexTemp to rewrite the saved device string, rename per-device folders and update database
 * keys, each through temporary "new" names. In multi-device mode the database remap waits for
 * checkMultiDevDrop, and when cloud devices change position an asynchronous request uploads their
 * new order.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
import java.io.FilenameFilter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class DeviceListEdit extends Activity implements TypeDefine {

	/**
	 * Implemented by the caller that owns the device data; the adapter hands it deletions and
	 * detail requests after translating row positions.
	 */
	public interface DeviceListEditCallback {
        public void movedDeviceList();
        public void deleteDeviceList(int  position);
        public void deleteMultiDev(int group, int groupPosition);
        public void gotoDeviceDetailForm(int  position);
    }
    
    /**
     * Shared by every instance. list, listDevImg, listIPAdd and listDevType carry the header at
     * index 0, while listIndex, listIsCloud and listUUID do not, so some adapter lookups are
     * offset by one. listIndexTemp has the header only in multi-device mode.
     */
    private static List<String> list, listIndex, listIPAdd, listDevType, listUUID, listIndexTemp;
    private static List<String> listIsCloud;
	private static List<Integer> listDevImg = null;
    /**
     * Holds the header key ""; isEnabled and getView treat any row whose text is in here as a
     * header. Each build adds another "", which contains() does not notice.
     */
    private static List<String> groupKey = new ArrayList<String>();
	/**
	 * Static so it survives the rebuild: savePref stores the position, and the next build scrolls
	 * there once and resets it to 0.
	 */
	private static int DragY = 0;											//手動拖曳玻璃後坐標點位置
	
	/**
	 * Raised by savePref once a plain or folder reorder has been written.
	 */
	public boolean hasListChanged = false;
	private DeviceListEditCallback myCallback = null;
    public DeviceListMoveView dragListView;
    private SharedPreferences settings;
	public MultiDevDB myDB;
    public int CloudNum = 0;
    private DragListAdapter adapter = null;
    public String[] arrTitle;
    public int[] arrItemIndex, arrDevImg;
    public boolean[] arrIsFolder;
    public String[] arrIpPort, arrDevType, arrIsCloud, arrUuid;
    private String pref_device_list;
    private boolean hasCloudDevice = false;
    /**
     * Cloud device order as "&uuid.position" pairs with 1-based positions, e.g. cloud device U in
     * the second row gives "&U.2"; savePref uploads only when its rebuilt string differs.
     */
    private String tmpCloudStr = "", SDCardDir;
    /**
     * Raised when any folder rename succeeds, telling savePref to strip the temporary "new"
     * prefixes afterwards.
     */
    private boolean isFolderList = false, ReplaceNewFolder = false;
	private UpdateAddressBookTask updateAddressBookTask;
	private boolean isMultiDev=false;
	private MultiDevItemOO[] multiDevItems;	
	/**
	 * Set by savePref in multi-device mode and cleared when checkMultiDevDrop starts; the remap
	 * itself is decided by comparing the lists.
	 */
	public boolean hasDrop=false;
	/**
	 * Raised once checkMultiDevDrop has rewritten main ids in the database.
	 */
	public boolean hasDBChanged=false;
	
	 public void setDeviceListEditCallback(DeviceListEditCallback pCallback) {
	        myCallback = pCallback;     // 讓呼叫者透過此函數來設定callback，這裡只是一個保存的動作
	 }
	
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "CloudMove", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "CloudMove", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened here and closed in onDestroy; savePref and checkMultiDevDrop write through it.
		myDB = new MultiDevDB(this);	
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myDB.closeDB();
	}

	public void setDeleteToggle(int position, boolean isDown) {
		if (dragListView == null)
			return;
		// getChildAt covers only on-screen rows, so the adapter position is shifted by the first
		// visible one; a row scrolled out of view gives null and is left alone.
		int first = dragListView.getFirstVisiblePosition();
		ViewGroup item = (ViewGroup) dragListView.getChildAt(position - first);
		if (item != null) {
			final ToggleButton toggleDel = (ToggleButton) item.findViewById(R.id.drag_item_delete);
			if (toggleDel == null)
				return;
			if (toggleDel.isChecked() != isDown)
			toggleDel.setChecked(isDown);
		}
	}//end setDeleteToggle()

	public void SetCreate(boolean CloudDevice, int cnt, int pos) {
		hasCloudDevice = CloudDevice;
		// cnt 1 selects the folder list, 3 the multi-device list, and any other value the plain
		// list.
		isFolderList = (cnt == 1);
		isMultiDev = (cnt == 3);
		dragListView = (DeviceListMoveView) findViewById(R.id.drag_list);
		SDCardDir = PelmetraLib.getRootDir(this);
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		if (isMultiDev) {
			startCreateMultiDev(pos);
		} else {
			startCreate(pos);
		}//end if (isMultiDev)
	}//end SetCreate()

	private void startCreateMultiDev(int pos){
		// The rows are built from a copy of DeviceList.moo, so replacing that array's elements
		// later does not change the shown items; a null or empty array gives only the header.
		if (DeviceList.moo==null || DeviceList.moo.length<1) {
			multiDevItems = new MultiDevItemOO[0];
		}else{
			multiDevItems = new MultiDevItemOO[DeviceList.moo.length];
			System.arraycopy(DeviceList.moo, 0, multiDevItems, 0, DeviceList.moo.length);
		}//end if

		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listDevType = new ArrayList<String>();
		listIndexTemp = new ArrayList<String>();
		String key = "";
		groupKey.add(key);
		list.add("");
		listDevType.add("");
		listIndexTemp.add("");
		for (int i = 0; i < multiDevItems.length; i++) {
			LOG("[" + i + "]" + "  id=" + multiDevItems[i].id+", title="+ multiDevItems[i].Title);
			// list holds item ids as text, listDevType the titles to show, and listIndexTemp the
			// original ids aligned with list (header included) for checkMultiDevDrop.
			list.add(multiDevItems[i].id + "");
			listIndex.add(i + "");
			listDevType.add(multiDevItems[i].Title);
			listIndexTemp.add(multiDevItems[i].id + "");
		}//next i
			
		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);
		
		//移動後拖曳的Y軸坐標點位置
		if (DragY != 0) {
			// A remembered drag position wins over pos; otherwise pos+1 skips the header row, and
			// pos 0 leaves the list at the top.
			dragListView.setSelection(DragY);
			DragY = 0;
		} else {
			if (pos > 0) {
				dragListView.setSelection(pos + 1);
			}//end inner if
		}//end if	
	}//end startCreateMultiDev()
	private void startCreate(int pos) {
    	// arrTitle and the other arr* fields must be filled, with equal lengths, before SetCreate;
    	// without titles the screen closes at once.
    	if (arrTitle == null) {
    		finish();
    		return;
    	}//end if
		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listDevImg = new ArrayList<Integer>();
		listIPAdd = new ArrayList<String>();
		listDevType = new ArrayList<String>();
		listIsCloud = new ArrayList<String>();
		listUUID = new ArrayList<String>();
		listIndexTemp = new ArrayList<String>();
		//list add img,title,ipadd
		String key = "";
		groupKey.add(key);
		list.add("");
		listDevImg.add(0);
		listIPAdd.add("");
		listDevType.add("");
		int index=0;
		int tempIndex=0;	//position among the items, folders skipped in the non-folder list count too
		for (int i = 0; i < arrTitle.length; i++) {
	        LOG("[" + i + "] " + arrTitle[i] + "  " + arrUuid[i]);
	        listIsCloud.add(arrIsCloud[i]);
	        listUUID.add(arrUuid[i]);
	        // Builds the starting cloud order that savePref compares against.
	        if (arrIsCloud[i].equals("true"))
	        	tmpCloudStr += "&" + arrUuid[i] + "." + (i+1);
	        
			// Folder entries appear only in folder mode; in the plain list they are skipped but
			// still advance tempIndex.
			if (isFolderList || !arrIsFolder[i]) {
				AddInList(arrTitle[i]);
				AddInListDevImg(arrDevImg[i]); //DevImg
				AddInListIPAdd(arrIpPort[i]); //ipPort
				AddInListDevType(arrDevType[i]); //DevType

				// Folder mode records the caller-supplied item index, the plain list the position
				// in the arrays; setList later moves these with the rows.
				index = isFolderList?arrItemIndex[i]:i;

				LOG(LL.I,"  ["+index+"] ------> "+arrTitle[i]+",  img="+arrDevImg[i]);
				listIndex.add(index + ""); //index
				// The order snapshot skips cloud devices whenever cloud devices exist; folder mode
				// then stores their UUIDs, which savePref parses as numbers.
				if (isFolderList) {
					if (hasCloudDevice) {
						if (!arrIsCloud[i].equals("true")) {
							listIndexTemp.add(arrUuid[i]);
							LOG(LL.I,"  listIndexTemp.add("+arrUuid[i]+");");
						}
					} else {
						listIndexTemp.add(index + "");
					}//end if
				} else {
					if (!hasCloudDevice || !arrIsCloud[i].equals("true")) {
						listIndexTemp.add(tempIndex + "");
						tempIndex++;
					}//end inner if
				}//end if (isFolderList)
			} else {
				tempIndex++;
			}//end if
		}//next i
		
		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);
		
		//移動後拖曳的Y軸坐標點位置
		if (DragY != 0) {
			dragListView.setSelection(DragY);
			DragY = 0;
		} else {
			if (pos > 0) {
				dragListView.setSelection(pos + 1);
			}//end inner if
		}//end if
	}//end startCreate()

	//拖拉列表產生時裝置圖示的程式碼
	private void AddInListDevImg(int devImg){
		// A 0 resource id means no icon, so the unknown-type drawable is shown.
		if(devImg == 0)
			listDevImg.add(R.drawable.type_unknown);
		else 
			listDevImg.add(devImg);
	}
	
	private void AddInListIPAdd(String devIpAdd){
		listIPAdd.add(devIpAdd);
	}
	
	private void AddInListDevType(String devType){
		if(devType== null)
			listDevType.add(" ");
		else 
			listDevType.add(devType);
	}
	
	/**
	 * Appends one space per matching earlier entry, re-testing the grown title, so titles stay
	 * distinct; e.g. with "Cam" and "Cam " present, "Cam" becomes "Cam  ". An empty title becomes
	 * " " and so never matches the header key.
	 */
	private void AddInList(String title) {
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).equals(title))
				title += " ";
		list.add(title);
	}
	
	public void checkMultiDevDrop(){
		hasDrop=false;
		{//check hasDrop or not
			boolean isChanged=false;
			// Returns early when every row still holds its original id, so the database is touched
			// only after a real move.
			for (int i = 1; i < list.size(); i++){
				int j = Integer.parseInt(listIndexTemp.get(i));
				int k = Integer.parseInt(list.get(i));
				if (j != k) {
					isChanged=true;
					break;
				}
			}
			if (!isChanged) return;
		}//end of check hasDrop or not
		
		// Two passes avoid id clashes: first every id j moves to 1000+j, then the item now in a
		// row takes that row's original id. Example: original [3,5] dragged to [5,3] gives 3→1003,
		// 5→1005, then 1005→3 and 1003→5. Ids must stay below 1000 for the temporary range to be
		// free.
		for (int i = 1; i < list.size(); i++){
			int j = Integer.parseInt(listIndexTemp.get(i));
			myDB.ChangeMainId(j, 1000+j);
		}//next i
		for (int i = 1; i < list.size(); i++){
			int j = Integer.parseInt(listIndexTemp.get(i));
			int k = Integer.parseInt(list.get(i));
			myDB.ChangeMainId(1000+k, j);
		}//next i
		hasDBChanged=true;
	}
	
	//還原資料夾改變的名稱  for new to
	private void doReplaceNewFolder() {
        // Second half of savePref's two-step rename: every entry under the app folder whose name
        // starts with "new" loses that prefix, so "new3" becomes "3".
        File sd = new File(SDCardDir + "/HomeSysVideo");
        FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return dir.isDirectory() && name.startsWith("new");
                }//end accept()
            };
        final File[] fileList = sd.listFiles(filter);
        final int len = fileList.length;
        if (len <= 0)		return;
        String dirName = "", newName = "";
        for (int i = 0; i < len; i++) {
            dirName = fileList[i].getName();
            newName = dirName.replaceFirst("new", "");
            RenameFolder(dirName, newName);
        }//end for loop
	}//end doReplaceNewFolder()
	
	private void RenameFolder(String dirFrom, String dirTo) {
        // Does nothing unless the source is a directory; the target is created first and a
        // successful rename raises ReplaceNewFolder.
        if (!chkBackupFolder(dirFrom))		return;
        String path1 = SDCardDir + "/HomeSysVideo/" + dirFrom;
        String path2 = SDCardDir + "/HomeSysVideo/" + dirTo;
        File in = new File(path1);
        File out = new File(path2);
        out.mkdir();			//先new出資料夾
        if (in.isDirectory()) {
            if (in.renameTo(out))
                ReplaceNewFolder = true;
            else
                LOG(LL.E, "Rename Directory [" + dirFrom + "] => [" + dirTo + "] STOP!!!");
        }//end if
	}//end RenameFolder()
	
	private boolean chkBackupFolder(String dirName) {
		try {
            String path = SDCardDir + "/HomeSysVideo/" + dirName;
            File backupDir = new File(path);
            return backupDir.isDirectory();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "chkBackupFolder()", e);
		}//end try
        return false;
	}//end chkBackupFolder()
	
	//內部類別-------------------------------------------------------------------------------------//	
    public class DragListAdapter extends ArrayAdapter<String> {
        public DragListAdapter(Context context, List<String> objects) {
            super(context, 0, objects);
        }//end constructor

//刪除
		public void deleteDeviceListItem(int position){
			 // Position 0 is the header row, so real rows are shifted by one. In multi-device mode
			 // the row's listIndex entry, an index into multiDevItems, is passed as the group with
			 // the raw position.
			 if(position < 1)// tag
	                return;
			 if(isMultiDev) {
				String id = listIndex.get(position-1);
				int index=Integer.parseInt(id);
				int group=index;
				 myCallback.deleteMultiDev(group,position);
			 }else{
					myCallback.deleteDeviceList(position-1);
			 }	
		}
		
		public void selectDeviceEditItem(int position){
			if(dragListView != null){
				// position is used directly as a child index among the visible rows; a missing
				// view is ignored.
				ViewGroup ig = (ViewGroup) dragListView.getChildAt(position );
				if (ig != null){
					ig.setBackgroundResource(R.color.item_down_light_gray);
				}
			}
		}

		public void unselectDeviceEditItem(int position){
			if(dragListView != null){
				ViewGroup ig = (ViewGroup) dragListView.getChildAt(position );
				if (ig != null){
					// Resource 0 clears the highlight set by selectDeviceEditItem.
					ig.setBackgroundResource(0);
				}
			}
		}
		
	//呼叫設備設定頁面  	
		public void GotoDeviceDetail(int position){
			try {
				if(myCallback != null){
					// listIndex maps the row to the index the device had when the list was built;
					// any failure here is logged and swallowed.
					String id = listIndex.get(position);
					myCallback.gotoDeviceDetailForm(Integer.parseInt(id));			
				}
			} catch (Exception e) {
				Log.e("","GotoDeviceDetail e="+e.toString());
				e.printStackTrace();
			}
		}//end GotoDeviceDetail()
				
		 public void setList(Context ctx, int frIdx, int toIdx) {        
		        // Mirrors a drag from frIdx to toIdx: listIndex has no header and uses the indices
		        // as given, the display lists are shifted by one. Example: frIdx 0, toIdx 2
		        // removes listDevType[1] and reinserts it at index 3.
		        String map = listIndex.get(frIdx);
		        listIndex.remove(frIdx);//refresh list Index 
		        listIndex.add(toIdx, map);
		        if(!isMultiDev) {
			        int deviceImg = listDevImg.get(frIdx+1);
			        listDevImg.remove(frIdx+1);//refresh list Img 
			        listDevImg.add(toIdx+1, deviceImg);
			        
			        String deviceIP = listIPAdd.get(frIdx+1);
			        listIPAdd.remove(frIdx+1);//refresh list IP
			        listIPAdd.add(toIdx+1, deviceIP);
		        }
		        String deviceType = listDevType.get(frIdx+1);
		        listDevType.remove(frIdx+1);//refresh list device Type
		        listDevType.add(toIdx+1, deviceType);
		        
		        DeviceList.ListReloadFlag = true;	
		 }

		@Override
		 public boolean isEnabled(int position){
			 // Header rows cannot be selected or dragged.
			 if (groupKey.contains(getItem(position))) 
				 return false;
				
			 return super.isEnabled(position);  
		 }   
       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           View view = null;
           // In multi-device mode list holds ids, so the shown title comes from listDevType; the
           // plain list takes icon, IP and type from the header-aligned lists.
           if (isMultiDev) { //多重裝置模式
	              if (groupKey.contains(getItem(position))) {  //组名列表
	            	  view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_move_item_tag, null);
	           }else {  //组网设备列表
		        	    view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_multi_dev_move_item, null);        	   
		        	    final TextView item_title = (TextView) view.findViewById(R.id.drag_item_title);
		        	    item_title.setText(listDevType.get(position));
	           }
           }else { //單機模式
        	   if (groupKey.contains(getItem(position))) {
             	  view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item_tag, null);
               }else {       
	        	    view = LayoutInflater.from(getContext()).inflate(R.layout.device_list_move_item, null);        	   
	        	    final ImageView image_devtype = (ImageView) view.findViewById(R.id.drag_item_devtype_image);
	        	    image_devtype.setImageResource(listDevImg.get(position));
	        	    final TextView item_title = (TextView) view.findViewById(R.id.drag_item_title);
	        	    item_title.setText(getItem(position));
	        	    final TextView item_ipadd = (TextView) view.findViewById(R.id.drag_item_ipadd);
	        	    item_ipadd.setText(listIPAdd.get(position));
	        	    
	        	    final TextView item_devtype = (TextView) view.findViewById(R.id.drag_item_devtype);
	        	    item_devtype.setText( listDevType.get(position));
               }        	    
            }
            return view;
        }//end getView()    
        
        public boolean getIsMultiDev(){
        	return isMultiDev;
        }
        /** 處理 デバイスリスト 圖示的排序*/
		public void savePref(int pos) {
			try {
				List<String> listTmpIndex;
				// Multi-device mode only marks the drop; checkMultiDevDrop later compares and
				// remaps the database.
				if(isMultiDev) {
					hasDrop=true;
					return;
				}//end if (isMultiDev)
				
				// Walks rows in their new order: cloud devices are rebuilt into "&uuid.position"
				// form, while non-cloud ones keep their UUIDs in order for comparison.
				if (hasCloudDevice) {
					listTmpIndex = new ArrayList<String>();
					String tmpStr = "";
					for (int i = 0; i < listIndex.size(); i++) {
						int k = Integer.parseInt(listIndex.get(i));
						LOG(LL.V,"listIndex["+i+"] = "+k);
						LOG(LL.W,"arrTitle="+arrTitle[k]);
						if (listIsCloud.get(k).equals("true")) {
							LOG(LL.D,"listUUID["+i+"] = "+listUUID.get(k));
							tmpStr += "&" + listUUID.get(k) + "." + (i+1);
						} else {
							LOG(LL.V,"listUUID["+i+"] = "+listUUID.get(k));
							listTmpIndex.add(listUUID.get(k));
						}//end if
					}//next i
					LOG(LL.I,"tmpStr = " + tmpStr);
					if (!tmpCloudStr.equals(tmpStr)) {
						LOG(LL.E,"Go~~~~~~~~~~~~~~~~~~~~~~");
						tmpCloudStr = tmpStr;
						updateAddressBookTask = new UpdateAddressBookTask();
						PelmetraLib.executeAsyncTask(updateAddressBookTask, new String[]{tmpStr});
					}//end if
				} else {
					listTmpIndex = listIndex;
				}//end if
				
				// Element 0 is whatever precedes the first separator, and device n sits at n+1;
				// arrDevice stays as read while tmpArrDevice receives moved entries.
				pref_device_list = settings.getString("PELMETRA_DEVICE_BY_ROWAN", "");
				String tmpPrefDeviceList = "";
				String[] arrDevice = pref_device_list.split("###ROWAN###");
				String[] tmpArrDevice = pref_device_list.split("###ROWAN###");
				LOG(LL.V,"will normal listTmpIndex.size()="+listTmpIndex.size()+", tmpArrDevice len="+tmpArrDevice.length);
				int _i=0;
				int[] is=new int[listTmpIndex.size()];
				boolean isChanged=false;
				// Example swap: snapshot [0,1], new order [1,0]. Row 0 gives j=0,k=1, so slot 1
				// takes device 1, folder "1" becomes "new0" and key "1" becomes "new-0"; row 1
				// does the reverse.
				for (int i = 0; i < listTmpIndex.size(); i++) {
					int j = Integer.parseInt(listIndexTemp.get(i));
					int k = Integer.parseInt(listTmpIndex.get(i));
					LOG(LL.V,"i="+i+", j="+j+", k="+k);
					if (j != k) { 
						isChanged=true;
						tmpArrDevice[j + 1] = arrDevice[k + 1];
						LOG(LL.D," >>> listIndexTemp.get("+i+") = "+j+", listIndex.get("+i+") = "+k);
						// Temporary "new" names keep a target name still held by an unmoved device
						// from being overwritten; the prefixes are stripped after the loop.
						RenameFolder(k+"", "new"+j);
						myDB.ChangeSubUUID(k+"", "new-"+j);
						is[_i++]=j;
					} else {
						LOG(LL.V," listIndexTemp.get("+i+") = "+j+", listIndex.get("+i+") = "+k);
					}//end if
				}//next i					
				
				// Element 0 is dropped and each later element is written back with a leading
				// separator.
				for (int i = 1; i < arrDevice.length; i++) 
					tmpPrefDeviceList += "###ROWAN###" + tmpArrDevice[i];
				settings.edit().putString("PELMETRA_DEVICE_BY_ROWAN",	tmpPrefDeviceList).commit();
				if(isChanged) {
					// Second step of the key rename: each temporary "new-j" becomes j.
					for (int i = 0; i < _i; i++)
						myDB.ChangeSubUUID("new-"+is[i], is[i]+"");
				}//end if (isChanged)	
				if ( ReplaceNewFolder)
					doReplaceNewFolder();

				// Remembered only when a caller is attached, so its rebuild can restore the scroll
				// position.
				if(myCallback != null)
					DragY = pos;
				hasListChanged = true;
			} catch (Exception e) {
				// Any failure, such as a non-numeric index, ends the save where it occurred;
				// renames and writes done before it remain.
				LOG(LL.E, "savePref() e=" + e.toString());
				e.printStackTrace();
			}//end try		
		}//end savePref()
    }//end inner class DragListAdapter
    
    /**
     * Sends the new cloud device order off the main thread.
     */
    private class UpdateAddressBookTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
			try {
				// The order pairs follow a fixed prefix; the whole string is Base64 encoded and
				// the account name and password URL-encoded for the HTTPS request. The host comes
				// from a system property, with a default. Returns the response, or null if
				// building or sending fails.
				String strData = "order.aaaaaaaa-aaaa-aaaa-aaaa-aaaaaaaaaaaa=n" + params[0];
				String password = URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_password), "UTF-8");
                String uriAPI = "https://" + System.getProperty("payment.cloud.example", "payment.cloud.example") + "/cgi-bin/addressbook.cgi"
                        + "?action=update"
                        + "&account_id=" + URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_username), "UTF-8")
                        + "&password=" + password
                        + "&data=" + Base64Coder.encodeString(strData)
                        + "&sync_type=android";
				// the password is masked in the log
				LOG(LL.V,"UpdateAddressBookTask uriAPI="+uriAPI.replace("&password=" + password, "&password=***"));
                return PelmetraLib.GetHttpsResponse(uriAPI);
			} catch (Exception e) {
				PelmetraLib.ELog(getApplicationContext(), "UpdateAddressBookTask doInBackground()", e);
			}//end try
			return null;
        }//end doInBackground()

        @Override
        protected void onPostExecute(String result) {
            // Only logs the result; the list does not depend on it.
            LOG(LL.I,"UpdateAddressBookTask result=" + result);
        }//end onPostExecute()

    }//end class UpdateAddressBookTask	
}//end DeviceListEdit class
