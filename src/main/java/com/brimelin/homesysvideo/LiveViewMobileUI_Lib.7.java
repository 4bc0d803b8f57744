package com.brimelin.homesysvideo;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveViewMobileUI_Lib implements TypeDefine
{
		private LiveViewMobileUI				parent;

		/**
		 * Channel used to index the eZum state arrays and sent in every eZum command. It starts at
		 * 1.
		 */
		public  int		EZumChNo = 1;
		
		/**
		 * These two fields are shared by every eZum bar, so they hold only the drag in progress.
		 */
		private int		EZumBarProgress = 0;
		private int		EZumBarProgressTmp = 0;
		private HashMap<String, Integer>	myEZumBarProgress = new HashMap<String, Integer>();
		
		private LinearLayout.LayoutParams	BTN_LP;
		private LinearLayout.LayoutParams	ARROW_UP;
		private LinearLayout.LayoutParams	BOX_LP;
		private LinearLayout.LayoutParams	DIVIDER_LP;
		private LinearLayout.LayoutParams	DIVIDER_LP_H;

		private LinearLayout.LayoutParams	LAND_LIST_LP;
		private LinearLayout.LayoutParams	ARROW_LP;
		
		private LinearLayout.LayoutParams	E_BAR_LP;
		private LinearLayout.LayoutParams	E_BAR_VAL_LP;
		
		public void showHotPointAnimation()
		{
				ImageView ivHotPoint = (ImageView) findViewById(R.id.ivHotPointFocus);
				ivHotPoint.setVisibility( View.VISIBLE );
				
				// Put the marker's top-left corner 12 scaled units up and left of the hot point.
				int	iX	= parent.HotPointX - sc(12);
				int	iY	= parent.HotPointY - sc(12);
				parent.setViewMargins( ivHotPoint, iX, iY, 0, 0 );
				
				// Each call posts its own hide and never cancels earlier ones. A hide from an
				// earlier call can therefore fire while a newer marker is still showing.
				Handler			myHandler = new Handler();
				final ImageView	ivView = ivHotPoint;
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivView.setVisibility( View.INVISIBLE );
								}
						},
						2000	// 指定的時間
				);
		}

		public void showPtzJoystick( int vId, int Visibility )
		{
				ImageView ivPtzJoystick = (ImageView) findViewById( vId );
				ivPtzJoystick.setVisibility( Visibility );
		}

		public void showPtzMoveAnimation( int vId )
		{
				ImageView ivPtzMoveArrow = (ImageView) findViewById( vId );
				ivPtzMoveArrow.setVisibility( View.VISIBLE );
				
				// Like the hot point marker, each call adds an uncancelled hide after 3000 ms.
				Handler			myHandler = new Handler();
				final ImageView	ivView = ivPtzMoveArrow;
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivView.setVisibility( View.INVISIBLE );
								}
						},
						3000	// 指定的時間
				);
		}

		private	ImageView		ivBBarCmdAnimation;
		
		public void showPtzCmdAnim()
		{
				ivBBarCmdAnimation = (ImageView) findViewById(R.id.ivBBarCmdAnimation);
				
				// Each step is cleared before it is re-sent, so a repeated call restarts the
				// sequence instead of interleaving. Steps 1 to 4 run at 0, 500, 1000 and 1500 ms,
				// and step 0 ends it at 2000 ms.
				Message msg = myHandler.obtainMessage(1);
				myHandler.removeMessages(1);
				myHandler.sendEmptyMessage(1);
				
				msg = myHandler.obtainMessage(2);
				myHandler.removeMessages(2);
				myHandler.sendMessageDelayed(msg, 500);
				
				msg = myHandler.obtainMessage(3);
				myHandler.removeMessages(3);
				myHandler.sendMessageDelayed(msg, 1000);
				
				msg = myHandler.obtainMessage(4);
				myHandler.removeMessages(4);
				myHandler.sendMessageDelayed(msg, 1500);
				
				msg = myHandler.obtainMessage(0);
				myHandler.removeMessages(0);
				myHandler.sendMessageDelayed(msg, 2000);
		}

		public void showQuickPtzTouchDownAnim( int x, int y ) 
		{
				ImageView ivQuickPtzTouchDown = (ImageView) findViewById( R.id.ivQuickPtzTouchDown );
				ivQuickPtzTouchDown.setVisibility( View.VISIBLE );

				// Shift the touch marker 12 scaled units up and left of the touch point.
				x -= sc(12);
				y -= sc(12);
				parent.setViewMargins( ivQuickPtzTouchDown, x, y, 0, 0 );
				
				ivQuickPtzTouchDown.startAnimation( AnimationUtils.loadAnimation(parent, R.anim.wave_touch_down) );
		}
		
		private	ImageView		ivZoomMaxAnimation;
		
		public void showPtzZoomMaxAnim( boolean FisheyeValid )
		{
				ivZoomMaxAnimation = (ImageView) findViewById( R.id.ivZoomMaxAnimation );
				
				// Put the view's top-left corner 30 scaled units up and left of the hot point.
				int	iX	= parent.HotPointX - sc(30);
				int	iY	= parent.HotPointY - sc(30);
				// With a fisheye view, the top of the live view is subtracted from Y.
				if ( FisheyeValid == true )
						iY -= ((ImageView) findViewById( R.id.ivMyLiveView )).getTop();
				parent.setViewMargins( ivZoomMaxAnimation, iX, iY, 0, 0 );
				
				// Steps 1 to 6 run one second apart, from 0 to 5000 ms, and step 0 follows at 6000
				// ms. Every step is cleared first, so a new call restarts the sequence.
				Message msg = zoomMaxHandler.obtainMessage(1);
				zoomMaxHandler.removeMessages(1);
				zoomMaxHandler.sendEmptyMessage(1);
				
				msg = zoomMaxHandler.obtainMessage(2);
				zoomMaxHandler.removeMessages(2);
				zoomMaxHandler.sendMessageDelayed(msg, 1000);
				
				msg = zoomMaxHandler.obtainMessage(3);
				zoomMaxHandler.removeMessages(3);
				zoomMaxHandler.sendMessageDelayed(msg, 2000);
				
				msg = zoomMaxHandler.obtainMessage(4);
				zoomMaxHandler.removeMessages(4);
				zoomMaxHandler.sendMessageDelayed(msg, 3000);
				
				msg = zoomMaxHandler.obtainMessage(5);
				zoomMaxHandler.removeMessages(5);
				zoomMaxHandler.sendMessageDelayed(msg, 4000);
				
				msg = zoomMaxHandler.obtainMessage(6);
				zoomMaxHandler.removeMessages(6);
				zoomMaxHandler.sendMessageDelayed(msg, 5000);
				
				msg = zoomMaxHandler.obtainMessage(0);
				zoomMaxHandler.removeMessages(0);
				zoomMaxHandler.sendMessageDelayed(msg, 6000);
		}

		public void showZoomInMore( boolean b )
		{
				int viewId = b == true ? R.id.ivZoomInMore : R.id.ivZoomOutMore;
				final ImageView	ivZoomMore = (ImageView) findViewById( viewId );
				ivZoomMore.setVisibility( View.VISIBLE );
				// The view shown depends on b: zoom-in when true, zoom-out otherwise. It is hidden
				// 2000 ms after this call.
				Handler myHandler = new Handler();
				myHandler.postDelayed
				(
						new Runnable()
						{
								@Override
								public void run()
								{
										ivZoomMore.setVisibility( View.INVISIBLE );
								}
						},
						2000	// 指定的時間
				);
		}
		//***************************************************************************
		
		public LinearLayout GetPtzControlBtnView_h( int []buf )
		{
				// Dividers go between buttons only, never before the first one.
				int		length	= buf.length;
				LinearLayout	viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.VERTICAL );
				viewList.setLayoutParams( LAND_LIST_LP );

				// ptz button view
				for ( int i = 0; i < length; i ++ )
				{
						if ( i != 0 )
								viewList.addView( GenPtzDivider_h(), DIVIDER_LP_H );
						// Buttons are built with isLandScape false, so they get portrait ids and
						// the _w images.
						viewList.addView( GenNewPtzButton(buf[i], false), BTN_LP );
				}
				
				return viewList;
		}

		/**
		 * Splits buf into pages of six slots, at most four pages. Entries past index 23 are never
		 * shown.
		 */
		public List<View>	GetPtzControlBtnListView( int []buf )
		{
				LinearLayout	viewList = null;
				int		length	= buf.length;
				// For 8 entries, page 1 holds six boxes and a right arrow. Page 2 holds a left
				// arrow, two boxes and four placeholders.
				int		iPage	= 6;
				List<View>		ptzControlView = new ArrayList<View>();

				// page 1
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = 0; i < iPage; i ++ )
				{
						if ( i < length )
						{
								if ( i != 0 )
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								// A right arrow is added only after a page's last slot, and only
								// when more entries follow.
								if ( i == iPage-1 && length > iPage )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				// An empty buf still returns one page of six invisible placeholders.
				if ( length <= iPage )
						return ptzControlView;
				
				// page 2
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage; i < iPage*2; i ++ )
				{
						if ( i < length )
						{
								// Every page after the first starts with a left arrow in place of
								// a divider.
								if ( i == iPage )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								if ( i == iPage*2-1 && length > iPage*2 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				if ( length <= iPage*2 )
						return ptzControlView;

				// page 3
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage*2; i < iPage*3; i ++ )
				{
						if ( i < length )
						{
								if ( i == iPage*2 )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								if ( i == iPage*3-1 && length > iPage*3 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				if ( length <= iPage*3 )
						return ptzControlView;

				// page 4
				viewList = new LinearLayout( parent );
				viewList.setOrientation( LinearLayout.HORIZONTAL );
				// ptz button view
				for ( int i = iPage*3; i < iPage*4; i ++ )
				{
						if ( i < length )
						{
								if ( i == iPage*3 )
										viewList.addView( GenPtzArrow(false), ARROW_LP );
								else
										viewList.addView( GenPtzDivider(), DIVIDER_LP );
								viewList.addView( GenNewPtzButtonBox(buf[i]), BOX_LP );
								if ( i == iPage*4-1 && length > iPage*4 )
										viewList.addView( GenPtzArrow(true), ARROW_LP );
						}
						else
								viewList.addView( GenEmptyPtzButton(), BOX_LP );
				}
				ptzControlView.add( viewList );

				return ptzControlView;
		}

		private ImageView GenPtzDivider()
		{
				ImageView ivDivider = new ImageView( parent );
				ivDivider.setBackgroundResource( R.drawable.live_menu_divider );
				return ivDivider;
		}

		private ImageView GenPtzDivider_h()
		{
				ImageView ivDivider = new ImageView( parent );
				ivDivider.setBackgroundResource( R.drawable.live_divider_h );
				return ivDivider;
		}
		
		private ImageView GenPtzArrow( boolean right )
		{
				ImageView ivArrow = new ImageView( parent );
				ivArrow.setBackgroundResource( right == true ? R.drawable.live_arrow_right : R.drawable.live_arrow_left );
				return ivArrow;
		}
		
		private ImageButton GenEmptyPtzButton()
		{
				ImageButton btnPtzControl = new ImageButton( parent );
				btnPtzControl.setOnClickListener( clickButton );
				btnPtzControl.setBackgroundColor( parent.getResources().getColor(android.R.color.transparent) );
				// INVISIBLE rather than GONE keeps the slot's width, so the pages stay aligned.
				btnPtzControl.setVisibility( View.INVISIBLE );
				return btnPtzControl;
		}
		
		private ImageView GenArrowUp(int keyCode)
		{
				ImageView ivArrowUp = new ImageView( parent );
				// Arrow ids are the key code plus 100000. Portrait buttons use 2000000 plus the
				// code, and landscape buttons use the bare code, so the three ranges never
				// overlap. For 2011 these are 102011, 2002011 and 2011.
				ivArrowUp.setId( keyCode+100000 );
				ivArrowUp.setVisibility( View.GONE );
				ivArrowUp.setImageResource( R.drawable.live_direction_down_b );
				return ivArrowUp;
		}
		
		// buttonId for get image res and set id
		// isLandScape for set button id
		private ImageButton GenNewPtzButton( int buttonId, boolean isLandScape )
		{
				ImageButton btnPtzControl = new ImageButton( parent );
				btnPtzControl.setOnClickListener( clickButton );
				btnPtzControl.setBackgroundColor( parent.getResources().getColor(android.R.color.transparent) );

				if ( isLandScape == true )
						btnPtzControl.setId( buttonId );
				else
						btnPtzControl.setId( 2000000+buttonId );

				btnPtzControl.setPadding( 0, sc(3), 0, 0 );

				int	resId = 0;
				switch ( buttonId )
				{
						case 1999:
						case 2014:
								resId = isLandScape == true ? R.drawable.ptz_face : R.drawable.ptz_face_w;
								break;
						
						case 2004:
								resId = isLandScape == true ? R.drawable.ptz_ircontrol : R.drawable.ptz_ircontrol_w;
								// The catch covers a missing state object or an empty array, and
								// the plain image is kept. The red image is used in both
								// orientations.
								try
								{
										if ( parent.o.myPtzIRControlOn[0] == true )
												resId = R.drawable.ptz_ircontrol_r;
								}
								catch ( Exception e ){}
								break;

						case 2005:
								resId = isLandScape == true ? R.drawable.ptz_led : R.drawable.ptz_led_w;
								break;

						case 2006:
								resId = isLandScape == true ? R.drawable.ptz_autotracking : R.drawable.ptz_autotracking_w;
								break;

						case 2007:
								resId = isLandScape == true ? R.drawable.ptz_smart_zoom10 : R.drawable.ptz_smart_zoom10_w;
								break;

						case 2008:
								resId = isLandScape == true ? R.drawable.ptz_smart_zoom : R.drawable.ptz_smart_zoom_w;
								break;

						case 2009:
						case 2020:
								resId = isLandScape == true ? R.drawable.ptz_dptz : R.drawable.ptz_dptz_w;
								break;

						case 2010:
								resId = isLandScape == true ? R.drawable.ptz_zoom_out : R.drawable.ptz_zoom_out_w;
								break;

						case 2011:
								resId = isLandScape == true ? R.drawable.ptz_zoom_in : R.drawable.ptz_zoom_in_w;
								break;

						case 2012:
								resId = isLandScape == true ? R.drawable.ptz_preset : R.drawable.ptz_preset_w;
								break;
								
						case 2013:
								resId = isLandScape == true ? R.drawable.ptz_autopan : R.drawable.ptz_autopan_w;
								break;
								
						case 2015:
								resId = isLandScape == true ? R.drawable.ptz_shutter_minus : R.drawable.ptz_shutter_minus_w;
								break;
								
						case 2016:
								resId = isLandScape == true ? R.drawable.ptz_shutter_plus : R.drawable.ptz_shutter_plus_w;
								break;
								
						case 2017:
								resId = isLandScape == true ? R.drawable.ptz_focus_near : R.drawable.ptz_focus_near_w;
								break;
								
						case 2018:
								resId = isLandScape == true ? R.drawable.ptz_focus_far : R.drawable.ptz_focus_far_w;
								break;
								
						case 2019:
								resId = isLandScape == true ? R.drawable.ptz_alarmout : R.drawable.ptz_alarmout_w;
								break;
								
						case 2022:
								resId = isLandScape == true ? R.drawable.ptz_manual_record : R.drawable.ptz_manual_record_w;
								break;
								
						case 2023:
								resId = isLandScape == true ? R.drawable.ptz_shutter_level : R.drawable.ptz_shutter_level_w;
								break;
								
						case 2024:
								resId = isLandScape == true ? R.drawable.ptz_home_auto : R.drawable.ptz_home_auto_w;
								break;
								
						case 2025:
								resId = isLandScape == true ? R.drawable.ptz_focus_assist : R.drawable.ptz_focus_assist_w;
								break;
								
						// While PtzOn is set, the red swipe image wins over the orientation
						// choice.
						case 2026:	// Swipe
								resId = parent.PtzOn == true ? R.drawable.ptz_swipe_r : (isLandScape == true ? R.drawable.ptz_swipe : R.drawable.ptz_swipe_w);
								break;
								
						case 2027:
								resId = isLandScape == true ? R.drawable.ptz_quick_ptz : R.drawable.ptz_quick_ptz_w;
								break;
								
						case 2028:
								resId = isLandScape == true ? R.drawable.ptz_source : R.drawable.ptz_source_w;
								break;
								
						case 2029:
								resId = isLandScape == true ? R.drawable.ptz_focus_zone : R.drawable.ptz_focus_zone_w;
								break;

						case 2030:
								resId = isLandScape == true ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_w;
								break;

						case 2031:
								// EZumChNo is bounds-checked before indexing. A channel outside
								// the array shows the normal image.
								if ( (EZumChNo < parent.EZumShowOn.length) && (parent.EZumShowOn[EZumChNo] == true) )
										resId = R.drawable.ptz_ezum_show_b;
								else
										resId = isLandScape == true ? R.drawable.ptz_ezum_show : R.drawable.ptz_ezum_show_w;
								break;
								
						case 2032:
								resId = R.drawable.ptz_ezum_recover_d;
								break;
								
						case 2033:
								resId = isLandScape == true ? R.drawable.ptz_ezum_day_night : R.drawable.ptz_ezum_day_night_w;
								break;
								
						case 2034:
								resId = isLandScape == true ? R.drawable.ptz_ezum_light_control : R.drawable.ptz_ezum_light_control_w;
								break;
								
						case 2035:
								resId = isLandScape == true ? R.drawable.ptz_ezum_noise : R.drawable.ptz_ezum_noise_w;
								break;
								
						case 2036:
								resId = isLandScape == true ? R.drawable.ptz_ezum_optical : R.drawable.ptz_ezum_optical_w;
								break;
								
						case 2037:
								resId = isLandScape == true ? R.drawable.ptz_ezum_color : R.drawable.ptz_ezum_color_w;
								break;
								
						case 2038:
								resId = isLandScape == true ? R.drawable.ptz_ezum_image_enhance : R.drawable.ptz_ezum_image_enhance_w;
								break;
								
						case 3001:	// Alarm Out Ctrl
								resId = isLandScape == true ? R.drawable.ptz_alarm_out_ctrl : R.drawable.ptz_alarm_out_ctrl_w;
								break;
		
						default:
								break;
				}

				// An unknown buttonId, or one mapped to no image, is replaced by a fresh
				// placeholder. Its id and settings are dropped.
				if ( resId == 0 )
						btnPtzControl = GenEmptyPtzButton();
				else
				{
						btnPtzControl.setImageResource( resId );
						// set button disabled if eZum RecoverOn is false
						if ( buttonId == 2032 )
								btnPtzControl.setEnabled( (EZumChNo < parent.EZumRecover.length) && (parent.EZumRecover[EZumChNo] == true) );
				}

				return btnPtzControl;
		}

		// buttonId for get image res and set id
		private RelativeLayout GenNewPtzButtonBox( int buttonId )
		{
				// Each box pairs a landscape button with its hidden arrow, and both use BTN_LP and
				// ARROW_UP respectively.
				RelativeLayout btnBox = new RelativeLayout( parent );
				btnBox.addView( GenNewPtzButton(buttonId, true), BTN_LP );
				btnBox.addView( GenArrowUp(buttonId), ARROW_UP );

				return btnBox;
		}
		
		private int sc( int value ) 
		{
				float scale;
				try
				{
						scale = PelmetraLib.scale;
				}
				catch ( Exception e )
				{
						return value;
				}
				
		    // Round to the nearest pixel instead of truncating, so 3 at scale 1.5 gives 4.5 + 0.5
		    // = 5, not 4. This rounds only for non-negative values.
		    return (int) (value * scale + 0.5f);
		}
		
		private void genEZumBarStyle( String type, String title, String cmd, int value, int min, int max )
		{
				LinearLayout layout = genEZumPanel();

				LinearLayout l3 = genBoxAndTitle(title);

				// Bars are keyed by cmd, so two bars with the same cmd share one stored value.
				myEZumBarProgress.put( cmd, value );

				final TextView tvValue = new TextView(parent);
				tvValue.setText(""+value);
				tvValue.setTextColor(parent.getResources().getColor(R.color.lgray));
				tvValue.setTextSize(14);
				tvValue.setSingleLine(true);
				tvValue.setPadding(0, sc(2), 0, 0);

				final String fCmd = cmd;
				final int fMin = min;
				final String fType = type;

				SeekBar seekbar = new SeekBar(parent);
				// SeekBar counts from 0, so the range is shifted by min. For min -10, max 10 and
				// value 3, the bar gets max 20 and progress 13, and the callbacks add min back.
				seekbar.setMax(max-min);
				seekbar.setProgress(value-min);
				seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
								@Override
								public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
								{
										EZumBarProgress = fMin+progress;
										
										LOG( "UI_Lib onProgressChanged("+fCmd+") Progress="+EZumBarProgress );
										tvValue.setText(""+EZumBarProgress);
								}

								@Override
								public void onStartTrackingTouch( SeekBar seekBar )
								{
										// Start each drag from the last value stored for this cmd,
										// not from the other bars' shared progress field.
										EZumBarProgress = myEZumBarProgress.get( fCmd );
										LOG( "UI_Lib onStartTrackingTouch("+fCmd+") Progress="+EZumBarProgress );
										EZumBarProgressTmp = myEZumBarProgress.get( fCmd );
								}

								@Override
								public void onStopTrackingTouch( SeekBar seekBar )
								{
										LOG( "UI_Lib onStopTrackingTouch("+fCmd+") ProgressTmp="+EZumBarProgressTmp+", Progress="+EZumBarProgress );
										// send only when the value changed during this drag
										if ( EZumBarProgressTmp != EZumBarProgress )
										{
												String cmdUrl = "command=set&channel=" + EZumChNo + "&code=" + fCmd + "&value=" + EZumBarProgress;
												String tmp = fType+fCmd+".Bar.";
												saveEZumValue( cmdUrl, tmp, ""+EZumBarProgress, ""+value );
												// Store what was sent, so the next drag compares
												// against it. The previous argument is always the
												// value the bar was built with.
												myEZumBarProgress.put( fCmd, EZumBarProgress );
										}
								}
						});

				// add view
				l3.addView( seekbar, E_BAR_LP );
				l3.addView( tvValue, E_BAR_VAL_LP );
				// The title row, bar and value are added as one row to the panel from
				// genEZumPanel.
				layout.addView( l3, BTN_LP );
		}
};
