/*
 * Edits one face-recognition entry in a dialog. initParams must run first: it keeps a working copy
 * and an untouched snapshot of the entry's PhotoBaseOO. ShowPhotoDetailDialog fills the form and a
 * ViewPager with one page per photo, plus an optional "add" page. AddPhotoOK, DelPhotoOK and
 * showPhotoImage rebuild or fill that pager. On Save, the form values are compared with the
 * snapshot to decide between sending an update command through parent and just refreshing parent's
 * list.
 */
package com.brimelin.homesysvideo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class FaceRecognition_Dialog implements TypeDefine {
	
	private AlertDialog mainDialog;
	public FaceRecognition parent;
	private View DialogView;
	/**
	 * Static, so every instance shares one working copy and the most recent initParams call wins.
	 */
	private static FaceRecognition.PhotoBaseOO mPhotoBaseOO;
	/**
	 * Snapshot taken at initParams and only read by saveDialogSetting to tell whether any form
	 * field changed.
	 */
	private FaceRecognition.PhotoBaseOO orgPhotoBaseOO;
	private ViewPager	vpPhotoPager;
	private List<View>  lvFacePhotoPager;
	
	/**
	 * Marks pages whose image has already been requested, so swiping back to a page does not fetch
	 * it again. Page 0 is not tracked here; ShowPhotoPager fetches it only when PHOTO_1 is null.
	 */
	private boolean[] bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
	/**
	 * Set by AddPhotoOK and DelPhotoOK so that Cancel, or a Save with no form changes, still makes
	 * parent refresh its list.
	 */
	private boolean   hasUpdatedFlag = false;

	public FaceRecognition_Dialog(FaceRecognition faceRecognition) {
		LOG(LL.V, "RuleEngine_Detail_Dialog create()");
		parent = faceRecognition;
	}

	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "DDD_Dialog", msg);
	}
	
	/**
	 * Clones twice so edits to the working copy touch neither the caller's object nor the
	 * snapshot. If cloning throws, both fields keep their previous values.
	 */
	public void initParams(FaceRecognition.PhotoBaseOO data) {
		bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
		try {
			mPhotoBaseOO = (FaceRecognition.PhotoBaseOO)data.clone();		
			orgPhotoBaseOO = (FaceRecognition.PhotoBaseOO)data.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the new count, photo list and UID, then opens on the last page. For example, 3 photos
	 * gives index 2. The reset flags let later pages be fetched again, while a cached PHOTO_1 is
	 * kept.
	 */
	public void AddPhotoOK(FaceRecognition.PhotoBaseOO data) {
		hasUpdatedFlag = true;		
		bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
		mPhotoBaseOO.PhotoImages = data.PhotoImages;
		mPhotoBaseOO.Photo = data.Photo;
		mPhotoBaseOO.UID = data.UID;
		
		ShowPhotoPager(mPhotoBaseOO.PhotoImages-1);
	}
	
	public void DelPhotoOK(FaceRecognition.PhotoBaseOO data) {
		hasUpdatedFlag = true;		
		bCheckPhoto = new boolean[FaceRecognition.MaxPhoto];
		mPhotoBaseOO.PhotoImages = data.PhotoImages;
		mPhotoBaseOO.Photo = data.Photo;
		
		// The current page is read before the pager is rebuilt. If it was page 0, the cached first
		// image is cleared so ShowPhotoPager requests the new first photo; the pager then reopens
		// at the same index.
		int index = GetPhotoPagerIndex();
		if(index == 0) {
			mPhotoBaseOO.PHOTO_1 = null;
		}
		ShowPhotoPager(index);
	}
	
	public void ShowPhotoDetailDialog() {
		DialogView = View.inflate(parent, R.layout.face_recog_dialog, null);

		vpPhotoPager = (ViewPager) DialogView.findViewById(R.id.vpPhotoPager);
		ShowPhotoPager(0);
		
		// Name
		EditText username = (EditText) DialogView.findViewById(R.id.etFaceName);
		username.setText(mPhotoBaseOO.Username);
		
		// Push Video
		ToggleButton tb = (ToggleButton) DialogView.findViewById(R.id.tbFacePushVideo);
		tb.setChecked(mPhotoBaseOO.Push.equals("ON"));
		
		// Record
		tb = (ToggleButton) DialogView.findViewById(R.id.tbFaceRecord);
		tb.setChecked(mPhotoBaseOO.Record.equals("ON"));

		EditText et = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		et.setText(mPhotoBaseOO.Similarity);
		// Limits the similarity field with InputFilterMinMax, given the bounds "1" and "100".
		et.setFilters(new InputFilter[]{new PelmetraLib.InputFilterMinMax("1", "100")});
		
		String title = parent.getString(R.string.faceRecognition);
		// Not cancelable, so only the Cancel and Save buttons close it.
		mainDialog = PelmetraLib.NewAlertDialogBuilder(parent)
					.setTitle(title)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel right after a successful add in add mode removes the new
							// entry through parent; otherwise parent's list is refreshed only if
							// photos were added or deleted.
							if(parent.AddModeFlag && parent.AddOkFlag) {
								parent.DeleteFaceUidItem();
							} else {
								checkUpdated();
							}
						}
					})
					.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
	            		@Override
            			public void onClick(DialogInterface dialog, int which) {
	            			saveDialogSetting();
	            		}
	            	})
		            .setView(DialogView)
					.setCancelable(false)
					.show();
	}
	
	public boolean isDialogShow() {
		return mainDialog != null && mainDialog.isShowing();
	}
	
	/**
	 * Rebuilds every page view and a fresh adapter each call, so the previous page list is
	 * discarded.
	 */
	private void ShowPhotoPager(int index) {
		parent.getLayoutInflater();
		LayoutInflater mli = LayoutInflater.from(parent);
		lvFacePhotoPager = new ArrayList<View>();
		
		Log.v("AAA", "000 ShowPhotoPager mPhotoBaseOO.PhotoImages=" + mPhotoBaseOO.PhotoImages );
		if( mPhotoBaseOO.PhotoImages > 0 )
			for( int page=0; page<mPhotoBaseOO.PhotoImages; page++ )
				lvFacePhotoPager.add( mli.inflate(R.layout.face_recog_photo_page, null) ); 
        
		// The add page appears only below MaxPhoto, and in add mode only while there are no photos
		// yet.
		if( (mPhotoBaseOO.PhotoImages < FaceRecognition.MaxPhoto) && (!parent.AddModeFlag || mPhotoBaseOO.PhotoImages<=0) ) {
        	int resource = R.layout.face_recog_photo_add_page;        	
        	
        	// The first missing slot among "_0.jpg" to "_3.jpg" picks the layout. For example, a
        	// list with "_0.jpg" and "_1.jpg" but no "_2.jpg" gives add_page2. Without "_0.jpg",
        	// or with all four present, the default add layout stays.
        	if( mPhotoBaseOO.PhotoImages != 0) {	// pick the add page layout from the photo slots already used
        		if(mPhotoBaseOO.Photo.indexOf("_0.jpg") >= 0 )	// 「_0.jpg」found
        			if(mPhotoBaseOO.Photo.indexOf("_1.jpg") < 0 )	// 「_1.jpg」not found
        				resource = R.layout.face_recog_photo_add_page1; 
    					else {	// 「_1.jpg」found
    						if(mPhotoBaseOO.Photo.indexOf("_2.jpg") < 0 )	// 「_2.jpg」not found
        						resource = R.layout.face_recog_photo_add_page2; 
        					else {	// 「_2.jpg」found
        						if(mPhotoBaseOO.Photo.indexOf("_3.jpg") < 0 )	// 「_3.jpg」not found
        							resource = R.layout.face_recog_photo_add_page3;					
        					}
        				}
        	}
				
			lvFacePhotoPager.add( mli.inflate(resource, null) );
		}
		Log.v("AAA", "000 ShowPhotoPager lvFacePhotoPager.size()=" + lvFacePhotoPager.size());	 
    	// Serves views straight from lvFacePhotoPager. destroyItem checks the position because the
    	// list may have been replaced by a shorter one.
    	PagerAdapter pagerAdapter = new PagerAdapter() {
			// ViewPager Initial
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(lvFacePhotoPager.get(position));
				return lvFacePhotoPager.get(position);
			}
			// Size setup
			@Override
			public int getCount() {
				return lvFacePhotoPager.size();
			}
			@Override
			public boolean isViewFromObject(View v, Object obj) {
				return v == obj;
			}
			// destroy
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				if (position < lvFacePhotoPager.size())
					((ViewPager) container).removeView(lvFacePhotoPager.get(position));
			}
		};
		vpPhotoPager.setAdapter(pagerAdapter);
		// Only the scroll-state callback is used; it updates the dots and starts lazy loading
		// after each swipe.
		vpPhotoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override public void onPageSelected(int arg0) {}
			@Override public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int state) {
				displayPageStatus();
			}
		});
		vpPhotoPager.setCurrentItem(index);
		displayPageStatus();
		
		// Page 0 is filled here rather than in displayPageStatus: a cached bitmap is shown,
		// otherwise a fetch is started.
		if( mPhotoBaseOO.PhotoImages != 0 ) 
			if( mPhotoBaseOO.PHOTO_1 == null )
				GetPhotoImages(0);
			else {
				ImageView img = (ImageView) lvFacePhotoPager.get(0).findViewById(R.id.ivPhotoPageImage);
				img.setImageBitmap(mPhotoBaseOO.PHOTO_1);
			}
				
		// With a single photo, the delete icon on page 0 is hidden.
		if( mPhotoBaseOO.PhotoImages == 1 ) {
				ImageView img = (ImageView) lvFacePhotoPager.get(0).findViewById(R.id.ivDelete);
				img.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Drives up to five indicator dots. The dot for the current page is on; dots beyond the page
	 * count are gone. For pages after 0 that hold a photo, the image is requested once. Example:
	 * with 3 photos plus the add page at index 3, PhotoImages 3 > 3 is false, so no fetch.
	 */
	private void displayPageStatus() {
		ImageView circle1 = (ImageView) DialogView.findViewById(R.id.ivCirclePage1);
		ImageView circle2 = (ImageView) DialogView.findViewById(R.id.ivCirclePage2);
		ImageView circle3 = (ImageView) DialogView.findViewById(R.id.ivCirclePage3);
		ImageView circle4 = (ImageView) DialogView.findViewById(R.id.ivCirclePage4);
		ImageView circle5 = (ImageView) DialogView.findViewById(R.id.ivCirclePage5);
		
		int index = vpPhotoPager.getCurrentItem();
		circle1.setBackgroundResource((index == 0) ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		circle2.setBackgroundResource((index == 1) ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		circle3.setBackgroundResource((index == 2) ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		circle4.setBackgroundResource((index == 3) ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		circle5.setBackgroundResource((index == 4) ? R.drawable.wiz_circle_on : R.drawable.wiz_circle_off);
		
		circle2.setVisibility(lvFacePhotoPager.size() >  1 ? View.VISIBLE : View.GONE);
		circle3.setVisibility(lvFacePhotoPager.size() >  2 ? View.VISIBLE : View.GONE);
		circle4.setVisibility(lvFacePhotoPager.size() >  3 ? View.VISIBLE : View.GONE);
		circle5.setVisibility(lvFacePhotoPager.size() >  4 ? View.VISIBLE : View.GONE);

		if( index>0 )
			if( (mPhotoBaseOO.PhotoImages>index) && (!bCheckPhoto[index]) ) {
				bCheckPhoto[index] = true;
				GetPhotoImages(index);		
			}
	}
	
	/**
	 * Returns 0 before the pager exists or when it has no pages.
	 */
	public int GetPhotoPagerIndex() {
		int index = 0;
		if( (vpPhotoPager != null) && (lvFacePhotoPager.size() > 0) ) {
			index = vpPhotoPager.getCurrentItem();
		}					
		return index;
	}
	
	/**
	 * Takes the index-th comma-separated name and left-pads UID to three characters. For example,
	 * UID "7" with name "a.jpg" becomes "007/a.jpg"; UIDs of three or more characters are
	 * unchanged. The index is passed as a string along with the path.
	 */
	private void GetPhotoImages(int index) {
		String photo = mPhotoBaseOO.Photo.split(",")[index];
		String UID = mPhotoBaseOO.UID;
		if( UID.length()==1 )
			UID = "00" + UID;
		if( UID.length()==2 )
			UID = "0" + UID;
		photo = UID + "/" + photo;
		
		parent.GetPhotoImages("" + index, photo);
	}
	
	/**
	 * Only indexes 0 to 2 are cached on the working copy; a later page's bitmap is shown but not
	 * kept. The index must be within the current page list.
	 */
	public void showPhotoImage(int index, Bitmap img) {
		if( index == 0 )
			mPhotoBaseOO.PHOTO_1 = img;
		else if( index == 1 )
			mPhotoBaseOO.PHOTO_2 = img;
		else if( index == 2 )
			mPhotoBaseOO.PHOTO_3 = img;
			
		ImageView v = (ImageView) lvFacePhotoPager.get(index).findViewById(R.id.ivPhotoPageImage);
		v.setImageBitmap(img);
	}
	
	/**
	 * Shows the add-from options on the current page. Any exception, for example a page without
	 * llPhotoAddFrom, is caught and printed.
	 */
	public void showPhotoAddIcon() {
		try {
			int index = vpPhotoPager.getCurrentItem();
			
			LinearLayout llAddFrom = (LinearLayout)lvFacePhotoPager.get(index).findViewById(R.id.llPhotoAddFrom);
			llAddFrom.setVisibility(View.VISIBLE);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the form into the working copy. An empty name or similarity shows a toast and reopens
	 * the dialog with the typed values, since the Save button has already closed it.
	 */
	private void saveDialogSetting() {
		EditText username = (EditText) DialogView.findViewById(R.id.etFaceName);
		mPhotoBaseOO.Username = username.getText().toString();
		
		ToggleButton tb = (ToggleButton) DialogView.findViewById(R.id.tbFacePushVideo);
		mPhotoBaseOO.Push = tb.isChecked() ? "ON" : "OFF";
			
		tb = (ToggleButton) DialogView.findViewById(R.id.tbFaceRecord);
		mPhotoBaseOO.Record = tb.isChecked() ? "ON" : "OFF";
				
		EditText et = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		mPhotoBaseOO.Similarity = et.getText().toString();
		
		// Confirm data
		if (mPhotoBaseOO.Username.equals("")) {
			String msg = String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceName));
			PelmetraLib.showToast(parent, msg);
			ShowPhotoDetailDialog();
		} else if (mPhotoBaseOO.Similarity.equals("")) {
			String msg = String.format(parent.getString(R.string.ruleInputErr), parent.getString(R.string.faceSimilarity));
			PelmetraLib.showToast(parent, msg);
			ShowPhotoDetailDialog();
		} else if (	(orgPhotoBaseOO.Username.equals(mPhotoBaseOO.Username)) && (orgPhotoBaseOO.Push.equals(mPhotoBaseOO.Push)) && 
				(orgPhotoBaseOO.Record.equals(mPhotoBaseOO.Record)) && (orgPhotoBaseOO.Similarity.equals(mPhotoBaseOO.Similarity)) ) {
			checkUpdated();
		} else {	// Send command
			// Every "+" in the encoded name is replaced with "%20"; UID, Push, Record and
			// Similarity are sent as they are.
			String command = "update&userID=" + mPhotoBaseOO.UID + "&username=" + PelmetraLib.URLEncoder(mPhotoBaseOO.Username).replace("+", "%20") + "&push=" + mPhotoBaseOO.Push
							+ "&record=" + mPhotoBaseOO.Record + "&similarity=" + mPhotoBaseOO.Similarity;
			parent.UpdateFaceCGI(command);
		}
	}
			
	/**
	 * Reads the form like saveDialogSetting but fills blanks with "photo1" and "50" instead of
	 * rejecting them. It writes into the working copy and returns a fragment starting with
	 * "&username=" without userID.
	 */
	public String GetDialogSetting() {
		
		EditText username = (EditText) DialogView.findViewById(R.id.etFaceName);
		mPhotoBaseOO.Username = username.getText().toString();
		
		ToggleButton tb = (ToggleButton) DialogView.findViewById(R.id.tbFacePushVideo);
		mPhotoBaseOO.Push = tb.isChecked() ? "ON" : "OFF";
		
		tb = (ToggleButton) DialogView.findViewById(R.id.tbFaceRecord);
		mPhotoBaseOO.Record = tb.isChecked() ? "ON" : "OFF";
				
		EditText et = (EditText) DialogView.findViewById(R.id.etFaceSimilarity);
		mPhotoBaseOO.Similarity = et.getText().toString();
		
		//Get data
		if (mPhotoBaseOO.Username.equals(""))
			mPhotoBaseOO.Username = "photo1"; 
		if (mPhotoBaseOO.Similarity.equals(""))
			mPhotoBaseOO.Similarity = "50";

		String FaceCommand = "&username=" + PelmetraLib.URLEncoder(mPhotoBaseOO.Username).replace("+", "%20") + "&push=" + mPhotoBaseOO.Push + "&record=" + mPhotoBaseOO.Record
							+ "&similarity=" + mPhotoBaseOO.Similarity;
	
		return FaceCommand;
	}

	/**
	 * Refreshes parent's list only after a photo add or delete in this dialog.
	 */
	private void checkUpdated() {
		if (hasUpdatedFlag)
			parent.refreshList();
	}
	
}
