/*
 * Manages a device's face-recognition feature: loads and saves its settings, lists enrolled faces
 * with thumbnails, and adds or deletes users and their photos. Each network step is an AsyncTask
 * that calls a Face.cgi or Config.cgi URL on the device in liveInfo and handles the reply on the
 * UI thread. Startup runs in a chain: GetFaceRecogTask loads the settings, then refreshList lists
 * users, then GetPhotoImageTask fetches one thumbnail at a time. Adding a photo uploads it or
 * starts an IP-camera capture, then polls every second until the device reports more photos. The
 * static sPhotoBaseOO holds the record that the detail dialog and the tasks work on.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.widget.CaptureCameraMain;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FaceRecognition extends Activity implements TypeDefine
{
	/**
	 * Deletes one photo file of the current user on the device, then removes the same name from
	 * the local comma-separated Photo list so the dialog can refresh without reloading the whole
	 * list.
	 */
	private class DeleteFaceUidPhotoTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?action=del&photo=" + params[0];
				LOG( LL.V, "DeleteFaceUidPhotoTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			LOG( LL.I, "DeleteFaceUidPhotoTask strResult=" + strResult );
			if ( strResult != null )
			{
				if ( PelmetraLib.isErr( mContext, strResult ) )
				{
					
				}
				else
				{
					// Remove the deleted photo from sPhotoBaseOO
					sPhotoBaseOO.PhotoImages--;
					// The pager index picks which name to drop, and it is assumed to match the
					// server-side deletion. For example, with Photo "a.jpg,b.jpg,c.jpg" and page
					// 1, the loop rebuilds "a.jpg,c.jpg". The comma is added only once strPhoto is
					// non-empty, so no leading comma appears.
					int nPageIndex = myDialog.GetPhotoPagerIndex();
					String[] arrPhoto = sPhotoBaseOO.Photo.split( "," );
					String strPhoto = "";
					for ( int ii = 0; ii < arrPhoto.length; ii++ )
					{
						if ( ii != nPageIndex )
							strPhoto += ( ( strPhoto.equals( "" ) ) ? "" : "," ) + arrPhoto[ii];
					}
					sPhotoBaseOO.Photo = strPhoto;
					LOG( LL.I, "sPhotoBaseOO.PhotoImages=" + sPhotoBaseOO.PhotoImages );
					LOG( LL.I, "sPhotoBaseOO.Photo=" + sPhotoBaseOO.Photo );
					myDialog.DelPhotoOK( sPhotoBaseOO );
				}
			}
		}
	}
	
	/**
	 * Deletes the whole user whose UID is in sPhotoBaseOO. confirmDeleteItem sets that field
	 * before starting the task, and the string parameter is not read.
	 */
	private class DeleteFaceUidTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?action=del&userID=" + sPhotoBaseOO.UID;
				LOG( LL.V, "DeleteFaceUidTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			LOG( LL.I, "DeleteFaceUidTask strResult=" + strResult );
			if ( strResult != null )
				PelmetraLib.isErr( mContext, strResult );
			
			// Runs whether the delete worked or not, so the list always shows the device's real
			// state afterwards.
			refreshList(); // Execute GetFacePhotoBaseTask
		}
	}
	
	/**
	 * Downloads the first photo of one list row for its thumbnail. It is part of a sequential
	 * chain driven by startGetPhotoImage and showPhotoImage.
	 */
	private class GetPhotoImageTask extends AsyncTask<String, Integer, byte[]>
	{
		/**
		 * The row position, parsed from params[0]. It is kept so onPostExecute knows which row
		 * view gets the bitmap.
		 */
		int itemIndex = 0;
		
		@Override
		protected byte[] doInBackground( String... params )
		{
			try
			{
				itemIndex = Integer.parseInt( params[0] );
				String strUri = "http://" + liveInfo.URI + "/photo/" + params[1];
				LOG( LL.E, "GetPhotoImageTask uri=" + strUri );
				return PelmetraLib.GetHttpBitmap( strUri, liveInfo.LoginAuth );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( byte[] byteImage )
		{
			Bitmap bm = null;
			if ( byteImage != null )
			{
				try
				{
					String strImg = PelmetraLib.ByteToString( byteImage );
					// The device can answer with text containing "ERROR:" instead of image bytes.
					// Such a body is not decoded, and the row gets a null bitmap.
					if ( strImg.indexOf( "ERROR:" ) == -1 )
					{
						bm = BitmapFactory.decodeByteArray( byteImage, 0, byteImage.length );
					}
				}
				catch ( Exception e )
				{
					LOG( LL.E, "e=" + e.toString() );
					e.printStackTrace();
				}
			}
			// Called even when the download or decode failed, because showPhotoImage is what
			// starts the next row's download. Skipping it would stop the thumbnail chain.
			showPhotoImage( itemIndex, bm );
		}
	}
	
	/**
	 * Same download as GetPhotoImageTask, but for a page of the detail dialog. The bitmap goes to
	 * myDialog instead of a list row, and no further fetch is chained.
	 */
	private class GetPhotoImageOtherTask extends AsyncTask<String, Integer, byte[]>
	{
		int PageIndex = 0;
		
		@Override
		protected byte[] doInBackground( String... params )
		{
			try
			{
				PageIndex = Integer.parseInt( params[0] );
				String strUri = "http://" + liveInfo.URI + "/photo/" + params[1];
				LOG( LL.E, "GetPhotoImageOtherTask uri=" + strUri );
				return PelmetraLib.GetHttpBitmap( strUri, liveInfo.LoginAuth );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( byte[] byteImage )
		{
			Bitmap bm = null;
			if ( byteImage != null )
			{
				try
				{
					String strImg = PelmetraLib.ByteToString( byteImage );
					if ( strImg.indexOf( "ERROR:" ) == -1 )
					{
						bm = BitmapFactory.decodeByteArray( byteImage, 0, byteImage.length );
					}
				}
				catch ( Exception e )
				{
					LOG( LL.E, "e=" + e.toString() );
					e.printStackTrace();
				}
			}
			myDialog.showPhotoImage( PageIndex, bm );
		}
	}
	
	/**
	 * Fetches the user list (action=list) and rebuilds the rows from it. It always ends by
	 * reapplying edit mode to the new rows.
	 */
	private class GetFacePhotoBaseTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground( Integer... nParams )
		{
			try
			{
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?action=list";
				LOG( LL.V, "GetFacePhotoBaseTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			try
			{
				LOG( LL.I, "GetFacePhotoBaseTask tmpResult=" + strResult );
				if ( strResult != null )
				{
					if ( PelmetraLib.isErr( mContext, strResult ) )
					{}
					else
					{
						updatePhotoBase( strResult );
					}
				}
				// Runs after both success and failure so the edit and delete buttons match the
				// rows now shown.
				checkEditBtn();
			}
			catch ( Exception e )
			{}
		}
	}
	
	/**
	 * Reads the VideoAnalytics.FR.* settings. On success it fills the controls and then starts the
	 * list refresh, so the list is loaded only after MaxUser has sized myItemView.
	 */
	private class GetFaceRecogTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground( Integer... nParams )
		{
			try
			{
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/user/Config.cgi?action=get&category=VideoAnalytics.FR.*";
				LOG( LL.V, "GetFaceRecogTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			try
			{
				LOG( LL.I, "GetFaceRecogTask tmpResult=" + strResult );
				if ( strResult != null )
				{
					if ( PelmetraLib.isErr( mContext, strResult ) )
					{}
					else
					{
						updateFaceRecog( strResult );
						refreshList();
						return;
					}
				}
			}
			catch ( Exception e )
			{}
			// Reached on a null reply, a device error or an exception while parsing. Only the
			// success branch returns before this point.
			PelmetraLib.showAlertDialogOK( mContext, R.string.error, R.string.noData );
		}
	}
	
	/**
	 * One polling step after a photo upload or camera capture. It asks the device for the current
	 * user's record and decides whether the new photo has arrived.
	 */
	private class PollingGetFaceUidTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground( Integer... nParams )
		{
			try
			{
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?action=get&userID=" + sPhotoBaseOO.UID;
				LOG( LL.V, "PollingGetFaceUidTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			LOG( LL.I, "PollingGetFaceUidTask strResult=" + strResult );
			String strMsg = getString( R.string.timeout );
			try
			{
				String[] arrSplit = strResult.split( "\n" );
				// The first line of the reply is a status. "-2" means the device is still working,
				// so another check is queued in 1 second. PollingGetFaceUidHandler runs it only
				// while PollingFlag is set and the dialog is visible.
				if ( arrSplit[0].equals( "-2" ) )
				{
					PollingGetFaceUidHandler.sendEmptyMessageDelayed( 0, 1000 );
					return;
				}
				else if ( arrSplit[0].equals( "0" ) )
				{
					// On status "0", the third line holds the record. The text after "&Photo=" is
					// the photo list, and any remaining "&" is stripped. For example,
					// "UID=3&Photo=p1.jpg,p2.jpg&" gives "p1.jpg,p2.jpg".
					String photo = arrSplit[2].split( "&Photo=" )[1].replace( "&", "" );
					String arrPhoto[] = photo.split( "," );
					// Success is detected by the count growing. With PhotoImages 1 and a reply
					// listing 2 files, the add is done. With still 1 file, polling goes on every
					// second.
					if ( arrPhoto.length > sPhotoBaseOO.PhotoImages )
					{
						showLoadingDialog( false );
						String strAddUpdate = getString( R.string.DevAdd ) + " " + getString( R.string.facePhoto ) + " " + getString( android.R.string.ok );
						PelmetraLib.showToast( mContext, strAddUpdate );
						sPhotoBaseOO.Photo = photo;
						sPhotoBaseOO.PhotoImages = arrPhoto.length;
						if ( AddModeFlag )
							AddOkFlag = true;
						LOG( LL.I, "sPhotoBaseOO.PhotoImages=" + sPhotoBaseOO.PhotoImages );
						LOG( LL.I, "sPhotoBaseOO.Photo=" + sPhotoBaseOO.Photo );
						if ( IPCamAddFlag )
							myIPCam.AddPhotoOK();
						myDialog.AddPhotoOK( sPhotoBaseOO );
					}
					else
						PollingGetFaceUidHandler.sendEmptyMessageDelayed( 0, 1000 );
					return;
				}
				else
				{
					strMsg = arrSplit[1];
				}
			}
			catch ( Exception e )
			{}
			// Any other status, or any parse failure (including a null reply), ends polling. The
			// message shown is the reply's second line, or the timeout text if parsing failed
			// first. An IP-camera session is also quit with "quit".
			PollingFlag = false;
			if ( IPCamAddFlag )
			{
				myIPCam.AddPhotoFail();
				StartTakePhotoFromIPCam( false );
				IPCamAddFlag = false;
			}
			else
			{
				showLoadingDialog( false );
			}
			PelmetraLib.showAlarmDialog( mContext, getString( R.string.alert ), strMsg );
		}
	}
	
	/**
	 * Sends a Face.cgi action. params[0] is the action and its query, and params[1] ("update",
	 * "start" or "stop") chooses what happens after a successful reply.
	 */
	private class SetFaceCgiActionTask extends AsyncTask<String, Integer, String>
	{
		boolean update = true;
		boolean start = true;
		
		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				// Both flags are set from the tag, so "stop" clears both and nothing follows a
				// successful quit.
				update = params[1].equals( "update" );
				start = params[1].equals( "start" );
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?action=" + params[0];
				LOG( LL.V, "SetFaceCgiActionTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			try
			{
				LOG( LL.I, "SetFaceCgiActionTask tmpResult=" + strResult );
				if ( strResult != null )
				{
					if ( PelmetraLib.isErr( mContext, strResult ) )
					{}
					else
					{
						if ( update )
						{
							refreshList(); // Execute GetFacePhotoBaseTask
						}
						else if ( start )
						{
							// After action "new", the device's third reply line carries "UID=<n>".
							// That UID must be stored before polling starts, because
							// PollingGetFaceUidTask queries by sPhotoBaseOO.UID.
							if ( AddModeFlag )
							{
								String arrStr[] = strResult.split( "\n" );
								sPhotoBaseOO.UID = arrStr[2].replace( "UID=", "" );
							}
							LOG( LL.D, "PollingGetFaceUid sPhotoBaseOO.UID=" + sPhotoBaseOO.UID );
							PollingFlag = true;
							PollingGetFaceUidHandler.sendEmptyMessageDelayed( 0, 1000 );
						}
					}
				}
			}
			catch ( Exception e )
			{
				LOG( LL.E, "SetFaceCgiActionTask E=" + e.toString() );
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Saves the three settings through Config.cgi. A successful save closes the activity, and any
	 * failure leaves it open.
	 */
	private class SetFaceRecogTask extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground( String... params )
		{
			try
			{
				// params[0] is built by SaveConfig and already starts with "&", so it joins
				// straight onto "action=set".
				String strUri = "http://" + liveInfo.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
				LOG( LL.V, "SetFaceRecogTask uri=" + strUri );
				return PelmetraLib.GetHttpResponse( strUri, liveInfo.LoginAuth, liveInfo );
			}
			catch ( Exception e )
			{}
			return null;
		}
		
		@Override
		protected void onPostExecute( String strResult )
		{
			LOG( LL.I, "SetFaceRecogTask tmpResult=" + strResult );
			if ( strResult == null )
				PelmetraLib.showAlarmDialog( mContext, getString( R.string.alert ), getString( R.string.networkBad ) );
			if ( strResult != null )
			{
				if ( PelmetraLib.isErr( mContext, strResult ) )
				{}
				else
				{
					finish();
				}
			}
		}
	}
	
	/**
	 * Uploads one image as multipart/form-data to Face.cgi, either creating a new user (action=new
	 * plus the dialog's settings) or adding a photo to sPhotoBaseOO.UID. It returns the reply text
	 * or "code\nmessage".
	 */
	private class UpgradeToServerTask extends AsyncTask<byte[], Integer, String>
	{
		@Override
		protected String doInBackground( byte[]... params )
		{
			try
			{
				byte[] sourceByte = params[0];
				
				String laUri = "http://" + liveInfo.URI + "/cgi-bin/supervisor/Face.cgi?";
				// AddModeFlag is set by clickAddBtn and cleared by clickListItem, so it tells
				// whether the dialog was opened for a new user or an existing one.
				if ( AddModeFlag )
				{
					String strSetting = myDialog.GetDialogSetting(); // &Push=0&Record=1&Similarity=80
					laUri += "action=new" + strSetting;
				}
				else
				{
					laUri += "action=add&userID=" + sPhotoBaseOO.UID;
				}
				LOG( LL.V, "UpgradeToServerTask uri=" + laUri );
				String end = "\r\n";
				String lineEnd = "\r\n";
				String twoHyphens = "--";
				
				DataOutputStream ds;
				HttpURLConnection mConnection;
				
				int nTotalBytes = 0;
				
				// Content-Length is counted from the same pieces that are written below, in the
				// same order: leading CRLF, boundary line, part headers, blank line, image bytes,
				// CRLF, and closing boundary with CRLF. Any change to what is written must be
				// mirrored here, or the length sent will not match the body.
				nTotalBytes = end.length()
						+ twoHyphens.length()
						+ DEFINE_BOUNDARY.length()
						+ lineEnd.length()
						+ ( "Content-Disposition: form-data; name=\"frPhotoUpload\"; filename=\"" + "phpuWdLR3.jpg" + "\"" + lineEnd
								+ "Content-Type: image/jpeg" + lineEnd ).length()
						+ lineEnd.length()
						+ sourceByte.length
						+ lineEnd.length()
						+ twoHyphens.length()
						+ DEFINE_BOUNDARY.length()
						+ twoHyphens.length()
						+ lineEnd.length();
				
				URL mUrl = new URL( laUri );
				mConnection = (HttpURLConnection) mUrl.openConnection();
				mConnection.setRequestMethod( "POST" );
				mConnection.setRequestProperty( "Connection", "Keep-Alive" );
				mConnection.setRequestProperty( "Content-Type", "multipart/form-data;boundary=" + DEFINE_BOUNDARY );
				mConnection.setRequestProperty( "Accept", "*/*" );
				mConnection.setRequestProperty( "Authorization", "Basic " + liveInfo.LoginAuth );
				mConnection.setRequestProperty( "Content-Length", "" + nTotalBytes );
				mConnection.setUseCaches( false );
				mConnection.setConnectTimeout( 30000 );
				mConnection.setReadTimeout( 30000 );
				mConnection.setDoInput( true );
				mConnection.setDoOutput( true );
				ds = new DataOutputStream( mConnection.getOutputStream() );
				// The body starts with an extra CRLF before the first boundary, and this CRLF is
				// counted in nTotalBytes as end.length().
				ds.writeBytes( end );
				
				ds.writeBytes( twoHyphens + DEFINE_BOUNDARY + lineEnd );
				ds.writeBytes( "Content-Disposition: form-data; name=\"frPhotoUpload\"; filename=\"" + "phpuWdLR3.jpg" + "\"" + lineEnd
						+ "Content-Type: image/jpeg" + lineEnd );
				ds.writeBytes( lineEnd );
				ds.write( sourceByte );
				ds.writeBytes( lineEnd );
				ds.writeBytes( twoHyphens + DEFINE_BOUNDARY + twoHyphens + lineEnd );
				ds.flush();
				ds.close();
				
				// Responses from the server (code and message)
				int nServerResponseCode = mConnection.getResponseCode();
				// Only HTTP 200 reads the body, joining its lines with "\n".
				if ( nServerResponseCode == HttpURLConnection.HTTP_OK )
				{
					BufferedReader in = new BufferedReader( new InputStreamReader( mConnection.getInputStream() ) );
					StringBuilder sb = new StringBuilder();
					String strwLine = null;
					while ( ( strwLine = in.readLine() ) != null )
					{
						sb.append( strwLine + "\n" );
					}
					in.close();
					return sb.toString();
				}
				else
				{
					// A non-200 reply is shaped as "code\nmessage" so onPostExecute can read it
					// like a device reply: line one is not "0", and line two becomes the alert
					// text.
					return mConnection.getResponseCode() + "\n" + mConnection.getResponseMessage();
				}
			}
			catch ( Exception e )
			{
				LOG( LL.E, "UpgradeToServerTask E = " + e );
				e.printStackTrace();
				return null;
			}
		}
		
		/**
		 * On status "0", the loading dialog stays up and polling starts. PollingGetFaceUidTask
		 * later hides it once the new photo shows up.
		 */
		@Override
		protected void onPostExecute( String strResult )
		{
			LOG( LL.I, "UpgradeToServerTask strResult = " + strResult );
			String strMsg = getString( R.string.msg_unknown_err );
			if ( strResult == null )
			{
				strMsg = getString( R.string.networkBad );
			}
			else
			{
				try
				{
					String arrStr[] = strResult.split( "\n" );
					if ( arrStr[0].equals( "0" ) )
					{
						if ( AddModeFlag )
						{
							// For a new user, the UID comes from the third line of the upload
							// reply, the same way as in SetFaceCgiActionTask.
							sPhotoBaseOO.UID = arrStr[2].replace( "UID=", "" );
						}
						PollingFlag = true;
						PollingGetFaceUidHandler.sendEmptyMessageDelayed( 0, 1000 );
						return;
					}
					else
					{
						strMsg = arrStr[1];
					}
				}
				catch ( Exception e )
				{}
			}
			
			// Reached for a null reply (shown as networkBad), a non-zero status (its second line
			// is shown), or a parse failure (shown as msg_unknown_err).
			showLoadingDialog( false );
			PelmetraLib.showAlarmDialog( mContext, getString( R.string.alert ), strMsg );
		}
	}
	
	private static final String TAG = "FaceRecog";
	/**
	 * Separates the multipart parts. It appears both in the Content-Type header and in the body,
	 * and is counted in the length sum.
	 */
	private static final String DEFINE_BOUNDARY = "AsCg5yKK";
	
	/**
	 * Images with either side larger than this are scaled down before upload, by RotateImage and
	 * scaleImage.
	 */
	private static final int MAX_IMAGE_DIMENSION = 640;
	/**
	 * Request codes passed to StartGetImage and compared in onActivityResult. REQUEST_IMAGE_IPCAM
	 * never reaches onActivityResult, because it opens a dialog instead of an activity.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 101;
	private static final int REQUEST_IMAGE_GALLERY = 102;
	private static final int REQUEST_IMAGE_IPCAM = 103;
	
	/**
	 * Maximum photos per user. It starts at 5 and is overwritten from VideoAnalytics.FR.MaxPhoto
	 * when that value parses.
	 */
	public static int MaxPhoto = 5;
	/**
	 * Maximum users, from VideoAnalytics.FR.Maxuser. It sizes myItemView.
	 */
	private static int MaxUser = 100;
	
	/**
	 * While true, clickAddImage sends every add request to the IP-camera flow and ignores which
	 * icon was tapped.
	 */
	static boolean IsOnlyFromIPCam = true;
	private Context mContext;
	/**
	 * The device's Display value, such as "NONE" or "NAME,SQUARE". It is static, so it keeps its
	 * value across instances of this activity.
	 */
	private static String myDisplay = "NAME";
	
	/**
	 * True when the dialog is creating a new user (action=new). False when photos are added to the
	 * existing user in sPhotoBaseOO.
	 */
	public boolean AddModeFlag = false;
	/**
	 * Set by PollingGetFaceUidTask once a photo is confirmed for a new user. It is reset whenever
	 * a detail dialog is opened.
	 */
	public boolean AddOkFlag = false;
	/**
	 * True while a photo is being captured from the IP camera. The polling result is then also
	 * reported to myIPCam, and a failure quits the camera session.
	 */
	public boolean IPCamAddFlag = false;
	/**
	 * Checked states for the three display choices, in the same order as sDisplayArr: name,
	 * similarity, square.
	 */
	private boolean[] bDisplayChecked = new boolean[3];
	private String[] sDisplayArr = new String[3];
	/**
	 * The detection interval choices shown by clickSetDetectInterval. The chosen text is sent as
	 * VideoAnalytics.FR.Interval.
	 */
	private String[] IntervalArr = { "50", "100", "150", "200", "250", "300", "350", "400", "450", "500" };
	private List<PhotoBaseOO> listPhotoBaseOO;
	/**
	 * Row views by list position, filled by addContentListView and read by showPhotoImage and
	 * clickEditBtn. The array must have at least as many slots as there are listed users.
	 */
	private View[] myItemView = new View[MaxUser];
	private LinearLayout llContentList;
	private LinearLayout llDevAdd, llDevEdit;
	private ImageView ivDevEdit;
	private TextView tvDevEdit, tvStatusTitle;
	private LiveOO liveInfo;
	private FaceRecognition_Dialog myDialog;
	private FaceRecognition_IPCam myIPCam;
	private ProgressDialog loadingDialog;
	private ToggleButton tbFaceRecogEnable;
	private TextView tvFaceRecogDisplay, tvDetectInterval;
	
	/**
	 * Next row to fetch a thumbnail for. It is shared by startGetPhotoImage and showPhotoImage so
	 * that only one download runs at a time.
	 */
	private int indexGetPhotoImage = 0;
	/**
	 * Gates PollingGetFaceUidHandler. Clearing it stops polling at the next tick.
	 */
	private boolean PollingFlag = false;
	/**
	 * Set only when leaving for the event log, so onDestroy does not reopen the live view.
	 */
	private boolean SwitchFaceBtn = false;
	/**
	 * Whether the delete buttons are shown. It is toggled by clickEditBtn and reapplied by
	 * checkEditBtn after each refresh.
	 */
	private boolean enEditFlag = false;
	/**
	 * One-shot guard so a touch outside the window calls finish only once.
	 */
	private boolean TouchOutsizeToClose = true;
	
	/**
	 * The user record the detail dialog and the tasks operate on. It is replaced by clickAddBtn,
	 * clickListItem and confirmDeleteItem.
	 */
	public static PhotoBaseOO sPhotoBaseOO;
	
	/**
	 * When false, the next open or close uses the fade animation. onCreate sets it back to true
	 * after using it, so the fade applies to only one opening.
	 */
	public static boolean showAnimation = true;
	
	private void LOG( LL level, String str )
	{
		PelmetraLib.LOG( level, TAG, str );
	}
	
	/**
	 * Builds the screen, wires the controls to their handlers, shows a loading row in the list,
	 * and starts the settings load, which in turn loads the list.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		if ( showAnimation )
			PelmetraLib.TranslateAnimation( this, true );
		else
			PelmetraLib.TranslateAnimationFade( this );
		showAnimation = true;
		
		mContext = this;
		liveInfo = PelmetraLib.getLiveOO();
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.face_recog );
		/* ---------- Title Bar - BEGIN ---------- */
		ImageView ivBack = (ImageView) findViewById( R.id.ivBack );
		ivBack.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				FaceRecognition.this.finish();
			}
		} );
		
		myDialog = new FaceRecognition_Dialog( this );
		myIPCam = new FaceRecognition_IPCam( this, liveInfo );
		
		tbFaceRecogEnable = (ToggleButton) findViewById( R.id.tbFaceRecogEnable );
		
		tvFaceRecogDisplay = (TextView) findViewById( R.id.tvFaceRecogDisplay );
		tvFaceRecogDisplay.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				clickSetFaceRecogDisplay();
			}
		} );
		sDisplayArr[0] = getString( R.string.faceName );
		sDisplayArr[1] = getString( R.string.faceSimilarity );
		sDisplayArr[2] = getString( R.string.faceSquare );
		
		tvDetectInterval = (TextView) findViewById( R.id.tvDetectInterval );
		tvDetectInterval.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				clickSetDetectInterval();
			}
		} );
		
		Button btnSave = (Button) findViewById( R.id.btnSave );
		btnSave.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				SaveConfig();
			}
		} );
		
		llContentList = (LinearLayout) findViewById( R.id.llContentList );
		llContentList.removeAllViews();
		View itemView = View.inflate( this, R.layout.rule_engine_list_loading, null );
		llContentList.addView( itemView );
		
		llDevAdd = (LinearLayout) findViewById( R.id.llDevAdd );
		llDevAdd.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				clickAddBtn();
			}
		} );
		llDevEdit = (LinearLayout) findViewById( R.id.llDevEdit );
		llDevEdit.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The edit toggle does nothing until at least one user is listed.
				if ( ( listPhotoBaseOO == null ) || ( listPhotoBaseOO.size() <= 0 ) )
					return;
				clickEditBtn();
			}
		} );
		ivDevEdit = (ImageView) findViewById( R.id.ivDevEdit );
		tvDevEdit = (TextView) findViewById( R.id.tvDevEdit );
		tvStatusTitle = (TextView) findViewById( R.id.tvStatusTitle );
		
		PelmetraLib.executeAsyncTask( new GetFaceRecogTask(), new Integer[] { 0 } );
	}
	
	/**
	 * Replaces the list with a loading row and fetches the users again. It also clears
	 * IPCamAddFlag, so a refresh ends any IP-camera add state.
	 */
	public void refreshList()
	{
		IPCamAddFlag = false;
		llContentList.removeAllViews();
		View itemView = View.inflate( this, R.layout.rule_engine_list_loading, null );
		llContentList.addView( itemView );
		
		PelmetraLib.executeAsyncTask( new GetFacePhotoBaseTask(), new Integer[] { 0 } );
	}
	
	/**
	 * Builds the Config.cgi query from the current controls. The display value goes through
	 * getDisplayValue, so it is always in NAME, SIMILARITY, SQUARE order or is "NONE".
	 */
	private void SaveConfig() // VideoAnalytics.FR.Enable=OFF&VideoAnalytics.FR.Display=SQUARE&VideoAnalytics.FR.Interval=50
	{
		String strValue = "&VideoAnalytics.FR.Enable=" + ( tbFaceRecogEnable.isChecked() ? "ON" : "OFF" );
		strValue += "&VideoAnalytics.FR.Display=" + getDisplayValue();
		strValue += "&VideoAnalytics.FR.Interval=" + tvDetectInterval.getText().toString();
		PelmetraLib.executeAsyncTask( new SetFaceRecogTask(), new String[] { strValue } );
	}
	
	/**
	 * Fills the controls from a Config.cgi reply, then rebuilds myItemView with the current
	 * MaxUser. If Maxuser does not parse, the previous size is kept. If Maxuser parses but
	 * MaxPhoto does not, only MaxUser changes.
	 */
	private void updateFaceRecog( String strResult ) // VideoAnalytics.FR.Enable=OFF\nVideoAnalytics.FR.Interval=50\nVideoAnalytics.FR.Display=NONE
	{
		// VideoAnalytics.FR.Enable=ON\nVideoAnalytics.FR.Display=NAME,SIMILARITY,SQUARE\nVideoAnalytics.FR.Interval=50
		
		String strValue = PelmetraLib.getCgiVal( strResult, "VideoAnalytics.FR.Enable=" );
		tbFaceRecogEnable.setChecked( strValue.equals( "ON" ) );
		
		myDisplay = PelmetraLib.getCgiVal( strResult, "VideoAnalytics.FR.Display=" );
		tvFaceRecogDisplay.setText( getDisplayDesc() );
		
		strValue = PelmetraLib.getCgiVal( strResult, "VideoAnalytics.FR.Interval=" );
		tvDetectInterval.setText( strValue );
		
		try
		{
			MaxUser = Integer.parseInt( PelmetraLib.getCgiVal( strResult, "VideoAnalytics.FR.Maxuser=" ) );
			MaxPhoto = Integer.parseInt( PelmetraLib.getCgiVal( strResult, "VideoAnalytics.FR.MaxPhoto=" ) );
			Log.w( "AAA", "MaxPhoto=" + MaxPhoto );
		}
		catch ( Exception e )
		{}
		myItemView = new View[MaxUser];
	}
	
	/**
	 * Turns myDisplay into readable text and marks the matching checkboxes. It only sets flags to
	 * true and never clears them. For example, "NAME,SQUARE" gives the name and square labels
	 * joined by ", " and sets flags 0 and 2.
	 */
	private String getDisplayDesc()
	{
		String str = "";
		if ( myDisplay.equals( "NONE" ) )
			str = getString( R.string.faceNone );
		else
		{
			if ( myDisplay.indexOf( "NAME" ) >= 0 )
			{
				str = getString( R.string.faceName );
				bDisplayChecked[0] = true;
			}
			if ( myDisplay.indexOf( "SIMILARITY" ) >= 0 )
			{
				str += ( ( str.equals( "" ) ) ? "" : ", " ) + getString( R.string.faceSimilarity );
				bDisplayChecked[1] = true;
			}
			if ( myDisplay.indexOf( "SQUARE" ) >= 0 )
			{
				str += ( ( str.equals( "" ) ) ? "" : ", " ) + getString( R.string.faceSquare );
				bDisplayChecked[2] = true;
			}
		}
		return str;
	}
	
	/**
	 * Rebuilds myDisplay in a fixed order, keeping only the three known words. For example,
	 * "SQUARE,NAME" becomes "NAME,SQUARE". "NONE" is returned as it is.
	 */
	private String getDisplayValue()
	{
		String str = "";
		if ( myDisplay.equals( "NONE" ) )
			return "NONE";
		
		if ( myDisplay.indexOf( "NAME" ) >= 0 )
			str = "NAME";
		if ( myDisplay.indexOf( "SIMILARITY" ) >= 0 )
			str += ( ( str.equals( "" ) ) ? "" : "," ) + "SIMILARITY";
		if ( myDisplay.indexOf( "SQUARE" ) >= 0 )
			str += ( ( str.equals( "" ) ) ? "" : "," ) + "SQUARE";
		return str;
	}
	
	/**
	 * Writes the checkbox states back into myDisplay. With nothing checked it becomes "NONE", and
	 * with boxes 1 and 2 checked it becomes "SIMILARITY,SQUARE". The label is then refreshed.
	 */
	private void updateDisplayValue()
	{
		String str = "";
		if ( bDisplayChecked[0] )
			str = "NAME";
		if ( bDisplayChecked[1] )
			str += ( ( str.equals( "" ) ) ? "" : "," ) + "SIMILARITY";
		if ( bDisplayChecked[2] )
			str += ( ( str.equals( "" ) ) ? "" : "," ) + "SQUARE";
		if ( str.equals( "" ) )
			myDisplay = "NONE";
		else
			myDisplay = str;
		tvFaceRecogDisplay.setText( getDisplayDesc() );
	}
	
	/**
	 * Multi-choice dialog that edits bDisplayChecked in place. The checkboxes update as they are
	 * tapped, but myDisplay changes only when OK is pressed.
	 */
	private void clickSetFaceRecogDisplay()
	{
		PelmetraLib.NewAlertDialogBuilder( this )
				.setTitle( R.string.faceMarkDisplay )
				.setCancelable( false )
				.setMultiChoiceItems( sDisplayArr, bDisplayChecked,
						new DialogInterface.OnMultiChoiceClickListener()
						{
							@Override
							public void onClick( DialogInterface dialog, int which, boolean isChecked )
							{
								bDisplayChecked[which] = isChecked;
							}
						} )
				.setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						updateDisplayValue();
					}
				} ).show();
	}
	
	/**
	 * Single-choice dialog for the interval. The current text is preselected, or index 0 ("50") if
	 * it is not one of the choices. A choice is applied and closes the dialog at once.
	 */
	private void clickSetDetectInterval()
	{
		String strValue = tvDetectInterval.getText().toString();
		int nIdx = 0;
		for ( int ii = 0; ii < IntervalArr.length; ii++ )
			if ( IntervalArr[ii].equals( strValue ) )
				nIdx = ii;
		
		PelmetraLib.NewAlertDialogBuilder( this )
				.setTitle( R.string.faceDetectInterval )
				.setSingleChoiceItems( IntervalArr, nIdx, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
						tvDetectInterval.setText( IntervalArr[which] );
					}
				} )
				.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick( DialogInterface dialog, int whichButton )
					{}
				} ).show();
	}
	
	/**
	 * Reapplies edit mode to freshly built rows. If edit mode was on and rows exist, it is set
	 * false so the toggle turns it back on for the new rows. If the list is empty, the toggle
	 * turns edit mode off.
	 */
	private void checkEditBtn()
	{
		if ( enEditFlag )
		{
			if ( ( listPhotoBaseOO != null ) && ( listPhotoBaseOO.size() > 0 ) )
				enEditFlag = false;
			clickEditBtn();
		}
	}
	
	/**
	 * Parses a list reply and builds one row per user, then starts the thumbnail chain. A missing
	 * or bad Count is treated as 0 and shows the empty-list row.
	 */
	private void updatePhotoBase( String strResult )
	{
		llContentList.removeAllViews();
		String strCount = PelmetraLib.getCgiVal( strResult, "Count=" ); // Count=0
		int nCount = 0;
		try
		{
			nCount = Integer.parseInt( strCount );
		}
		catch ( Exception e )
		{}
		listPhotoBaseOO = new ArrayList<PhotoBaseOO>();
		if ( nCount <= 0 )
		{
			View itemView = View.inflate( this, R.layout.rule_engine_no_item, null );
			llContentList.addView( itemView );
			return;
		}
		String[] arrLine = strResult.split( "\n" );
		int nListItem = 0;
		// Lines before index 3 are skipped as reply header. Only lines that begin with "UID=" are
		// parsed, each as "&"-separated key=value fields.
		for ( int ii = 3; ii < arrLine.length; ii++ )
		{
			if ( arrLine[ii].indexOf( "UID=" ) == 0 )
			{
				final PhotoBaseOO mPhotoBaseOO = new PhotoBaseOO();
				String[] arrSplit = arrLine[ii].split( "&" );
				for ( int jj = 0; jj < arrSplit.length; jj++ )
				{
					if ( arrSplit[jj].indexOf( "UID=" ) == 0 )
					{
						mPhotoBaseOO.UID = arrSplit[jj].replace( "UID=", "" );
					}
					else if ( arrSplit[jj].indexOf( "Username=" ) == 0 )
					{
						mPhotoBaseOO.Username = arrSplit[jj].replace( "Username=", "" );
					}
					else if ( arrSplit[jj].indexOf( "Push=" ) == 0 )
					{
						mPhotoBaseOO.Push = arrSplit[jj].replace( "Push=", "" );
					}
					else if ( arrSplit[jj].indexOf( "Record=" ) == 0 )
					{
						mPhotoBaseOO.Record = arrSplit[jj].replace( "Record=", "" );
					}
					else if ( arrSplit[jj].indexOf( "Similarity=" ) == 0 )
					{
						mPhotoBaseOO.Similarity = arrSplit[jj].replace( "Similarity=", "" );
					}
					else if ( arrSplit[jj].indexOf( "Photo=" ) == 0 )
					{
						mPhotoBaseOO.Photo = arrSplit[jj].replace( "Photo=", "" );
						LOG( LL.D, "mPhotoBaseOO[" + ii + "].Photo=" + mPhotoBaseOO.Photo );
						String[] arrPhoto = mPhotoBaseOO.Photo.split( "," );
						mPhotoBaseOO.PhotoImages = arrPhoto.length;
						LOG( LL.D, "mPhotoBaseOO[" + ii + "].PhotoImages=" + mPhotoBaseOO.PhotoImages );
						
						// The row is added only when the Photo field is reached, so fields after
						// Photo on that line are not set on the record before it is listed. A user
						// line with no Photo field gets no row. Row positions count up from 0.
						addContentListView( nListItem, mPhotoBaseOO );
						nListItem++;
					}
				}
			}
		}
		// The thumbnail chain starts at row 0. Each finished download then asks for the next row
		// until indexGetPhotoImage reaches the list size.
		indexGetPhotoImage = 0;
		startGetPhotoImage( indexGetPhotoImage++ );
	}
	
	/**
	 * Starts the thumbnail download for row nIdx using its first photo name. Past the last row it
	 * just returns, which ends the chain.
	 */
	private void startGetPhotoImage( int nIdx )
	{
		if ( nIdx >= listPhotoBaseOO.size() )
		{
			return;
		}
		PhotoBaseOO mPhotoBaseOO = listPhotoBaseOO.get( nIdx );
		String[] arrPhoto = mPhotoBaseOO.Photo.split( "," );
		String photo = arrPhoto[0];
		String ttID = mPhotoBaseOO.UID;
		
		// Pad the UID to three digits for the photo folder
		if ( ttID.length() == 1 )
			ttID = "00" + ttID;
		
		if ( ttID.length() == 2 )
			ttID = "0" + ttID;
		
		// The photo path is the padded UID as a folder plus the file name. For example, UID "7"
		// and photo "a.jpg" give "007/a.jpg", and UID "42" gives "042/...".
		String strPath = ttID + "/" + photo;
		LOG( LL.D, "startGetPhotoImage(" + nIdx + ") path=" + strPath );
		PelmetraLib.executeAsyncTask( new GetPhotoImageTask(), new String[] { nIdx + "", strPath } );
	}
	
	/**
	 * Puts the bitmap (possibly null) into row p and keeps it in PHOTO_1. Errors are only printed,
	 * so the chain always continues.
	 */
	private void showPhotoImage( int p, Bitmap bm )
	{
		LOG( LL.I, "showPhotoImage bm=" + bm );
		try
		{
			ImageView ivPhotoImage = (ImageView) myItemView[p].findViewById( R.id.ivPhotoImage );
			ivPhotoImage.setImageBitmap( bm );
			PhotoBaseOO mPhotoBaseOO = listPhotoBaseOO.get( p );
			mPhotoBaseOO.PHOTO_1 = bm;
			listPhotoBaseOO.set( p, mPhotoBaseOO );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		startGetPhotoImage( indexGetPhotoImage++ );
	}
	
	/**
	 * Inflates and registers the row at position p. The click and delete listeners capture p, so
	 * they always point at that position in listPhotoBaseOO.
	 */
	private void addContentListView( int p, PhotoBaseOO item )
	{
		View itemView = View.inflate( this, R.layout.face_recog_list_item, null );
		myItemView[p] = itemView;
		listPhotoBaseOO.add( item );
		
		RelativeLayout rlListItem = (RelativeLayout) itemView.findViewById( R.id.rlListItem );
		rlListItem.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				clickListItem( p );
			}
		} );
		
		TextView tvPhotoName = (TextView) itemView.findViewById( R.id.tvPhotoName );
		tvPhotoName.setText( item.Username );
		
		ToggleButton tbDelete = (ToggleButton) itemView.findViewById( R.id.tbDelete );
		tbDelete.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				confirmDeleteItem( p );
			}
		} );
		
		llContentList.addView( itemView );
	}
	
	/**
	 * Proposes a default name for a new user. It walks the list and stops at the first position
	 * whose UID is not that index as text. For example, UIDs "0","1","5" give "photo3", all
	 * matching gives size plus 1, and an empty list gives "photo1".
	 */
	private String getNewUsername()
	{
		int idx = 1;
		if ( ( listPhotoBaseOO != null ) && ( listPhotoBaseOO.size() > 0 ) )
		{
			for ( int ii = 0; ii < listPhotoBaseOO.size(); ii++ )
			{
				if ( !listPhotoBaseOO.get( ii ).UID.equals( ii + "" ) )
				{
					idx = ii + 1;
					return "photo" + idx;
				}
			}
			idx = listPhotoBaseOO.size() + 1;
			return "photo" + idx;
		}
		return "photo" + idx;
	}
	
	/**
	 * Opens the detail dialog for a new record in add mode, clearing any earlier add or IP-camera
	 * state first.
	 */
	private void clickAddBtn()
	{
		AddModeFlag = true;
		AddOkFlag = false;
		IPCamAddFlag = false;
		sPhotoBaseOO = new PhotoBaseOO();
		sPhotoBaseOO.Username = getNewUsername();
		myDialog.initParams( sPhotoBaseOO );
		myDialog.ShowPhotoDetailDialog();
	}
	
	/**
	 * Toggles edit mode and shows or hides the header, the delete buttons and the left padding of
	 * every listed row.
	 */
	private void clickEditBtn()
	{
		enEditFlag = !enEditFlag;
		
		ivDevEdit.setBackgroundResource( enEditFlag ? R.drawable.device_edit_e : R.drawable.device_edit );
		tvDevEdit.setTextColor( getResources().getColor( enEditFlag ? R.color.btn_enable : R.color.white ) );
		tvStatusTitle.setVisibility( enEditFlag ? View.VISIBLE : View.GONE );
		if ( ( listPhotoBaseOO != null ) && ( listPhotoBaseOO.size() > 0 ) )
		{
			for ( int ii = 0; ii < listPhotoBaseOO.size(); ii++ )
			{
				ToggleButton tbDelete = (ToggleButton) myItemView[ii].findViewById( R.id.tbDelete );
				tbDelete.setVisibility( enEditFlag ? View.VISIBLE : View.GONE );
				
				ImageView ivLeftPad = (ImageView) myItemView[ii].findViewById( R.id.ivLeftPad );
				ivLeftPad.setVisibility( enEditFlag ? View.VISIBLE : View.GONE );
			}
		}
	}
	
	/**
	 * Sets sPhotoBaseOO to the chosen row before asking for confirmation, because
	 * DeleteFaceUidTask reads its UID from there.
	 */
	public void confirmDeleteItem( int nIdx )
	{
		sPhotoBaseOO = listPhotoBaseOO.get( nIdx );
		PelmetraLib.NewAlertDialogBuilder( this )
				.setIcon( R.drawable.ic_dialog_alert_holo_light )
				.setTitle( sPhotoBaseOO.Username ).setMessage( R.string.delConfirm )
				.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						
					}
				} )
				.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						DeleteFaceUidItem();
					}
				} ).show();
	}
	
	public void DeleteFaceUidItem()
	{
		PelmetraLib.executeAsyncTask( new DeleteFaceUidTask(), new String[] { "" } );
	}
	
	/**
	 * Opens the detail dialog for an existing user. AddModeFlag is false, so uploads use
	 * action=add with this user's UID.
	 */
	private void clickListItem( int tIdx ) // Show Face Detail Dialog
	{
		AddModeFlag = false;
		AddOkFlag = false;
		IPCamAddFlag = false;
		sPhotoBaseOO = listPhotoBaseOO.get( tIdx );
		myDialog.initParams( sPhotoBaseOO );
		myDialog.ShowPhotoDetailDialog();
	}
	
	/**
	 * Requests one photo for a detail-dialog page. The result goes to myDialog.showPhotoImage with
	 * the same index.
	 */
	public void GetPhotoImages( String index, String path )
	{
		LOG( LL.E, "GetPhotoImages(" + index + ") path=" + path );
		PelmetraLib.executeAsyncTask( new GetPhotoImageOtherTask(), new String[] { index, path } );
	}
	
	/**
	 * Sends a Face.cgi action tagged "update", so a successful reply reloads the list.
	 */
	public void UpdateFaceCGI( String strAction )
	{
		PelmetraLib.executeAsyncTask( new SetFaceCgiActionTask(), new String[] { strAction, "update" } );
	}
	
	/**
	 * Starts an IP-camera capture (f true) with action new or add, or quits it (f false). The
	 * "start" tag makes a successful reply begin polling. Quitting clears PollingFlag at once so
	 * no further checks run.
	 */
	public void StartTakePhotoFromIPCam( boolean f )
	{
		String strAction = "";
		if ( f )
		{
			if ( AddModeFlag )
				strAction = "new" + myDialog.GetDialogSetting(); // newMode
			else
				strAction = "add" + "&userID=" + sPhotoBaseOO.UID; // addMode
		}
		else
		{
			strAction = "quit";
			PollingFlag = false;
		}
		PelmetraLib.executeAsyncTask( new SetFaceCgiActionTask(), new String[] { strAction, f ? "start" : "stop" } );
	}
	
	/**
	 * Asks before deleting the photo on the dialog's current page.
	 */
	public void clickDelImage( View v )
	{
		PelmetraLib.NewAlertDialogBuilder( this )
				.setIcon( R.drawable.ic_dialog_alert_holo_light ).setTitle( R.string.alert ).setMessage( R.string.delConfirm )
				.setNegativeButton( android.R.string.no, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{}
				} )
				.setPositiveButton( android.R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick( DialogInterface dialog, int whichButton )
					{
						startDeleteImage();
					}
				} ).show();
	}
	
	/**
	 * Sends the file name at the pager's current index for deletion. An index outside the list
	 * throws, and the error is only printed.
	 */
	private void startDeleteImage()
	{
		try
		{
			int nPageIndex = myDialog.GetPhotoPagerIndex();
			String[] arrPhoto = sPhotoBaseOO.Photo.split( "," );
			String photo = arrPhoto[nPageIndex];
			PelmetraLib.executeAsyncTask( new DeleteFaceUidPhotoTask(), new String[] { photo } );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Entry point for the dialog's add icons. While IsOnlyFromIPCam is set, every icon leads to
	 * the IP-camera flow.
	 */
	public void clickAddImage( View v )
	{
		if ( v == null )
			return;
		if ( IsOnlyFromIPCam )
		{
			StartGetImage( REQUEST_IMAGE_IPCAM );
			return;
		}
		
		switch ( v.getId() )
		{
			case R.id.ivAddFromCamera: // Camera
				StartGetImage( REQUEST_IMAGE_CAPTURE );
				break;
			case R.id.ivAddFromGallery: // Gallery
				StartGetImage( REQUEST_IMAGE_GALLERY );
				break;
			case R.id.ivAddFromIPCam: // IPCam
				StartGetImage( REQUEST_IMAGE_IPCAM );
				break;
			case R.id.ivPhotoAddImage:
				myDialog.showPhotoAddIcon();
				break;
		}
	}
	
	/**
	 * Starts one of the three image sources. The camera and gallery return through
	 * onActivityResult. The IP camera opens myIPCam's live dialog and starts a capture on the
	 * device. Any code other than capture or IP camera opens the gallery.
	 */
	public void StartGetImage( int n )
	{
		if ( n == REQUEST_IMAGE_CAPTURE )
		{
			startActivityForResult( new Intent( this, CaptureCameraMain.class ), REQUEST_IMAGE_CAPTURE );
		}
		else if ( n == REQUEST_IMAGE_IPCAM )
		{
			IPCamAddFlag = true;
			myIPCam.ShowIPCamLiveDialog();
			StartTakePhotoFromIPCam( true );
		}
		else
		{
			Intent intent = new Intent( Intent.ACTION_PICK );
			intent.setType( "image/jpeg" );
			startActivityForResult( intent, REQUEST_IMAGE_GALLERY );
		}
	}
	
	/**
	 * Turns a camera or gallery result into upload bytes and starts UpgradeToServerTask. The
	 * loading dialog shown here stays up on success, because the upload and polling hide it later.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		if ( resultCode == Activity.RESULT_OK )
		{
			showLoadingDialog( true );
			try
			{
				if ( requestCode == REQUEST_IMAGE_CAPTURE )
				{
					// The camera activity leaves its file path in a static field of
					// CaptureCameraMain. The image is read from that file and rotated using the
					// file's EXIF data.
					String mCurrentPhotoPath = CaptureCameraMain.mCurrentPhotoPath;
					LOG( LL.I, "000 REQUEST_IMAGE_CAPTURE mCurrentPhotoPath=" + mCurrentPhotoPath );
					Bitmap bm = MediaStore.Images.Media.getBitmap( getContentResolver(), Uri.fromFile( new File( mCurrentPhotoPath ) ) );
					if ( bm != null )
					{
						LOG( LL.I, "000 bitmap = " + bm.getWidth() + "x" + bm.getHeight() );
						Bitmap rotatedBitmap = RotateImage( bm, mCurrentPhotoPath );
						LOG( LL.D, "000 rotatedBitmap = " + rotatedBitmap.getWidth() + "x" + rotatedBitmap.getHeight() );
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						rotatedBitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream );
						byte[] byte_arr = stream.toByteArray();
						PelmetraLib.executeAsyncTask( new UpgradeToServerTask(), new byte[][] { byte_arr } );
						rotatedBitmap.recycle();
						return;
					}
				}
				else
				{
					// Any result other than the camera's is treated as a gallery pick. scaleImage
					// reads, rotates and compresses the chosen image.
					Uri uri = data.getData();
					byte[] byte_arr = scaleImage( mContext, uri );
					PelmetraLib.executeAsyncTask( new UpgradeToServerTask(), new byte[][] { byte_arr } );
					return;
				}
			}
			catch ( Exception e )
			{
				e.printStackTrace();
				LOG( LL.E, "pick image error. E=" + e.toString() );
				PelmetraLib.showToast( mContext, "pick image error. E=" + e.toString() );
			}
			// Reached only when no upload was started, either because of an exception or because
			// the camera bitmap was null.
			showLoadingDialog( false );
		}
		else if ( resultCode == RESULT_FIRST_USER )
		{
			// RESULT_FIRST_USER is the code that leads to the camera-permission-denied alert.
			PelmetraLib.showAlarmDialog( this, R.string.addQrcode, R.string.msg_camera_permission_deny );
		}
	}
	
	/**
	 * Applies the EXIF rotation of the file to the bitmap and, if either side is over 640, scales
	 * it so it fits within 800 by 600. If reading EXIF throws, null is returned.
	 */
	private Bitmap RotateImage( Bitmap bm, String mCurrentPhotoPath )
	{
		ExifInterface ei;
		Bitmap rotatedBitmap = null;
		try
		{
			LOG( LL.W, "AAA RotateImage photoPath = " + mCurrentPhotoPath );
			ei = new ExifInterface( mCurrentPhotoPath );
			int orientation = ei.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED );
			LOG( LL.W, "AAA orientation = " + orientation );
			switch ( orientation )
			{
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotatedBitmap = rotateImage( bm, 90 );
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotatedBitmap = rotateImage( bm, 180 );
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotatedBitmap = rotateImage( bm, 270 );
					break;
				default:
					rotatedBitmap = bm;
			}
			// The scale s fits the longer side to 800 and the shorter to 600. For example,
			// 3000x4000 gives min(800/4000, 600/3000) = 0.2, so 600x800. For 1000x700 it is
			// min(0.8, 0.857) = 0.8, so 800x560.
			float s = Math.min( 800f / Math.max( rotatedBitmap.getWidth(), rotatedBitmap.getHeight() ), 600f / Math.min( rotatedBitmap.getWidth(), rotatedBitmap.getHeight() ) );
			if ( ( rotatedBitmap.getWidth() > MAX_IMAGE_DIMENSION ) || ( rotatedBitmap.getHeight() > MAX_IMAGE_DIMENSION ) )
				rotatedBitmap = Bitmap.createScaledBitmap( rotatedBitmap, Math.round( rotatedBitmap.getWidth() * s ), Math.round( rotatedBitmap.getHeight() * s ), false );
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		return rotatedBitmap;
	}
	
	/**
	 * Returns a new bitmap rotated by the given degrees, with filtering on.
	 */
	public static Bitmap rotateImage( Bitmap src, float degree )
	{
		Matrix matrix = new Matrix();
		matrix.postRotate( degree );
		return Bitmap.createBitmap( src, 0, 0, src.getWidth(), src.getHeight(), matrix, true );
	}
	
	/**
	 * Reads an image from a content Uri, downsamples it if its rotated size is over 640, applies
	 * the stored orientation, and returns the compressed bytes. The image is decoded twice: first
	 * for its bounds only, then for the pixels.
	 */
	public static byte[] scaleImage( Context context, Uri photoUri ) throws IOException
	{
		InputStream is = context.getContentResolver().openInputStream( photoUri );
		BitmapFactory.Options dbo = new BitmapFactory.Options();
		dbo.inJustDecodeBounds = true;
		BitmapFactory.decodeStream( is, null, dbo );
		is.close();
		
		int rotatedWidth, rotatedHeight;
		int orientation = getOrientation( context, photoUri );
		
		// For 90 or 270 degrees, width and height are swapped before the size check, so the limit
		// applies to the image as it will be shown.
		if ( orientation == 90 || orientation == 270 )
		{
			rotatedWidth = dbo.outHeight;
			rotatedHeight = dbo.outWidth;
		}
		else
		{
			rotatedWidth = dbo.outWidth;
			rotatedHeight = dbo.outHeight;
		}
		
		Bitmap scaledBitmap = null;
		InputStream is2;
		if ( rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION )
		{
			float widthRatio = ( (float) rotatedWidth ) / ( (float) MAX_IMAGE_DIMENSION );
			float heightRatio = ( (float) rotatedHeight ) / ( (float) MAX_IMAGE_DIMENSION );
			float maxRatio = Math.max( widthRatio, heightRatio );
			
			is2 = context.getContentResolver().openInputStream( photoUri );
			BitmapFactory.Options sbo = new BitmapFactory.Options();
			// The sample size is the larger ratio cut to an integer. For example, 4032x3024 gives
			// 4032/640 = 6.3 and 3024/640 = 4.725, so 6 is requested.
			sbo.inSampleSize = (int) maxRatio;
			scaledBitmap = BitmapFactory.decodeStream( is2, null, sbo );
		}
		else
		{
			is2 = context.getContentResolver().openInputStream( photoUri );
			scaledBitmap = BitmapFactory.decodeStream( is2 );
		}
		is2.close();
		
		// getOrientation returns -1 when it cannot tell, and -1 is not above 0, so the image is
		// then left unrotated.
		if ( orientation > 0 )
		{
			Matrix matrix = new Matrix();
			matrix.postRotate( orientation );
			scaledBitmap = Bitmap.createBitmap( scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true );
		}
		// PNG sources stay PNG, and jpg or jpeg become JPEG. For any other type nothing is
		// written, so the returned array is empty.
		String type = context.getContentResolver().getType( photoUri );
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		if ( type.equals( "image/png" ) )
		{
			scaledBitmap.compress( Bitmap.CompressFormat.PNG, 100, stream );
		}
		else if ( type.equals( "image/jpg" ) || type.equals( "image/jpeg" ) )
		{
			scaledBitmap.compress( Bitmap.CompressFormat.JPEG, 100, stream );
		}
		byte[] byteArray = stream.toByteArray();
		stream.close();
		return byteArray;
	}
	
	/**
	 * Reads the ORIENTATION column for the Uri. It returns -1 unless the query gives exactly one
	 * row.
	 */
	public static int getOrientation( Context context, Uri photoUri )
	{
		Cursor cursor = context.getContentResolver().query( photoUri, new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null );
		try
		{
			if ( cursor.getCount() != 1 )
				return -1;
			cursor.moveToFirst();
			return cursor.getInt( 0 );
		}
		finally
		{
			cursor.close();
		}
	}
	
	/**
	 * When the activity closes in any way other than the switch to the event log, and
	 * MobileAdvance.isKeepAlive is set, that flag is cleared. The multi-device or mobile live view
	 * is then reopened, unless DeviceList.HD_MODE is set.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if ( !SwitchFaceBtn && MobileAdvance.isKeepAlive )
		{
			MobileAdvance.isKeepAlive = false;
			if ( !DeviceList.HD_MODE )
			{
				if ( MobileAdvance.MultiDevFlag )
					startActivity( new Intent( this, LiveViewMultiDev.class ) );
				else
					startActivity( new Intent( this, LiveViewMobile.class ) );
			}
		}
	}

	/**
	 * Shows or hides one shared progress dialog, created the first time it is shown. Hiding also
	 * drops the instance, so the next show builds a new one. An IllegalArgumentException from
	 * dismiss is ignored.
	 */
	private void showLoadingDialog( boolean show )
	{
		if ( show )
		{
			if ( loadingDialog == null )
			{
				loadingDialog = PelmetraLib.NewProgressDialog( this );
				loadingDialog.setMessage( getString( R.string.loading ) );
				loadingDialog.setIndeterminate( true );
				loadingDialog.setCancelable( false );
				loadingDialog.setCanceledOnTouchOutside( false );
			}
			loadingDialog.show();
		}
		else if ( loadingDialog != null )
		{
			try
			{
				loadingDialog.dismiss();
			}
			catch ( IllegalArgumentException e )
			{}
			loadingDialog = null;
		}
	}
	
	/**
	 * Sets SwitchFaceBtn before finishing, so onDestroy does not also open the live view.
	 */
	public void GotoFaceEventLog( View v )
	{
		SwitchFaceBtn = true;
		startActivity( new Intent( this, FaceRecognitionEventLog.class ) );
		finish();
	}
	
	/**
	 * Plays the close animation, or the fade when showAnimation is false, after the normal finish.
	 */
	@Override
	public void finish()
	{
		super.finish();
		if ( showAnimation )
			PelmetraLib.TranslateAnimation( this, false );
		else
			PelmetraLib.TranslateAnimationFade( this );
	}
	
	/**
	 * A touch that PelmetraLib reports as outside the window closes the activity. The flag makes
	 * sure this happens only once.
	 */
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside( this, event ) )
		{
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent( event );
	}
	
	/**
	 * One-second polling tick. It starts a check only while PollingFlag is set and the detail
	 * dialog is visible, so closing either one stops the loop, because no further message is
	 * posted.
	 */
	Handler PollingGetFaceUidHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			super.handleMessage( msg );
			LOG( LL.D, "PollingGetFaceUidHandler... " );
			if ( PollingFlag )
			{
				if ( ( myDialog != null ) && myDialog.isDialogShow() )
					PelmetraLib.executeAsyncTask( new PollingGetFaceUidTask(), new Integer[] { 0 } );
			}
		}
	};
	
	/**
	 * One enrolled user. Photo is a comma-separated list of file names, and PhotoImages is their
	 * count; the list code keeps the two in step. PHOTO_1 holds the first photo's thumbnail once
	 * loaded. A new record starts with name "photo1" and similarity "50".
	 */
	public class PhotoBaseOO implements Cloneable
	{
		public String UID, Username, Push, Record, Similarity, Photo;
		public int PhotoImages;
		public Bitmap PHOTO_1, PHOTO_2, PHOTO_3;
		
		public PhotoBaseOO()
		{
			UID = "";
			Username = "photo1";
			Push = "";
			Record = "";
			Similarity = "50";
			Photo = "";
			PhotoImages = 0;
		}
		
		@Override
		public Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
	}
}
