package com.brimelin.homesysvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.HashMap;

/**
 * Helper for LiveViewMobileUI. It looks up views through that activity and drives the
 * frame-by-frame animations of its toolbar and zoom images.
 */
public class LiveViewMobileUI_Lib implements TypeDefine{
	private LiveViewMobileUI parent;
	private LiveOO o = new LiveOO();

// ---------------------------------- E-Zoom bar ----------------------------------
    private int EZumBarProgress = 0;
    private int EZumBarProgressTmp = 0;
    private HashMap<String, Integer> myEZumBarProgress = new HashMap<String, Integer>();
    private int EZumListPosition = 0;
    
    // Disable ezoom panel
	private View.OnTouchListener touchEzumPanel = new View.OnTouchListener() {
        // Consuming every event keeps taps on the panel from reaching the views underneath it.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // return false: send to next render
            // return true: consume it
            return true;
        }
    };

    public int EZumChNo = 1;
    private int EZumBtnId = 0;
    @SuppressWarnings("unused")
	private String EZumChResult = "";
    private ImageView ivZoomMaxAnimation;
    
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams BTN_LP;
	private LinearLayout.LayoutParams ARROW_UP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams BOX_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams DIVIDER_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams DIVIDER_LP_H;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams LAND_LIST_LP;
	private LinearLayout.LayoutParams ARROW_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BOX_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_TITLE_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BAR_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BAR_VAL_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_LIST_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_LIST_MORE_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_BUTTON_LP;
	@SuppressWarnings("unused")
	private LinearLayout.LayoutParams E_SWITCH_LP;

	private ImageView ivBBarCmdAnimation;

	/**
	 * The Context passed in must be a LiveViewMobileUI, or the cast throws ClassCastException.
	 */
	public LiveViewMobileUI_Lib(Context c, LiveOO lConf) {
		LOG("LiveViewMobileUI_Lib create()");
		
		// variable init
		parent = (LiveViewMobileUI)c;
		// This replaces the LiveOO created at the field declaration, so this helper works on the
		// caller's lConf instance from here on.
		o = lConf;
		
        // new layout params (margin = left, top, right, bottom)
        BTN_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        BTN_LP.gravity = Gravity.CENTER;
        ARROW_UP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_UP.gravity = Gravity.CENTER;
        // Width 0 with weight 1 makes each box take an equal share of the row's width.
        BOX_LP = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        BOX_LP.weight = 1f;
        BOX_LP.gravity = Gravity.CENTER;
        DIVIDER_LP = new LinearLayout.LayoutParams(sc(1), sc(22));
        DIVIDER_LP.gravity = Gravity.CENTER;
        DIVIDER_LP_H = new LinearLayout.LayoutParams(sc(22), sc(1));
        DIVIDER_LP_H.gravity = Gravity.CENTER;
        LAND_LIST_LP = new LinearLayout.LayoutParams(sc(60), LinearLayout.LayoutParams.WRAP_CONTENT);
        ARROW_LP = new LinearLayout.LayoutParams(sc(12), sc(12));
        ARROW_LP.gravity = Gravity.CENTER;
        E_BOX_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BOX_LP.gravity = Gravity.CENTER;
        E_TITLE_LP = new LinearLayout.LayoutParams(sc(118), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_TITLE_LP.gravity = Gravity.CENTER;
        E_BAR_LP = new LinearLayout.LayoutParams(sc(188), LinearLayout.LayoutParams.WRAP_CONTENT);
        E_BAR_VAL_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        E_LIST_LP = new LinearLayout.LayoutParams(sc(160), sc(36));
        E_LIST_LP.setMargins(sc(14), 0, 0, sc(2));
        E_LIST_MORE_LP = new LinearLayout.LayoutParams(sc(36), sc(36));
        E_LIST_MORE_LP.setMargins(sc(8), 0, 0, sc(2));
        E_BUTTON_LP = new LinearLayout.LayoutParams(sc(158), sc(36));
        E_BUTTON_LP.setMargins(sc(15), 0, 0, sc(2));
        E_SWITCH_LP = new LinearLayout.LayoutParams(sc(49), sc(26));
        E_SWITCH_LP.setMargins(sc(2), 0, 0, sc(2));
	}

    private void LOG(String msg){
		PelmetraLib.LOG(TypeDefine.LL.D, "MyLiveUI_Lib", msg);
	}

    /**
     * Delegates to the parent activity, which returns null when its current layout has no view
     * with this id.
     */
    private View findViewById(int resid)
    {
        return parent.findViewById(resid);
    }
    
    // ------------------------- parent Entry Animation --------------------------

    // 1. iBBarCmdAnimation of Toolbar Command Button
    Handler myHandler = new Handler(){
        // Handler() binds to the Looper of the thread that builds this object, so it must be
        // created on a thread that has one, normally the UI thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what is the frame step. 0 hides the image, 1 shows it on frame 1, and 2, 3, 4
            // show frames 2, 3, 1. Any other value is ignored. ivBBarCmdAnimation must be assigned
            // before any message arrives.
            switch(msg.what){
            case 0:
                ivBBarCmdAnimation.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivBBarCmdAnimation.setVisibility(View.VISIBLE);
                ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                break;
            case 2:
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
                break;
            case 3:
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
                break;
            case 4:
            	ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
                break;
            }
        }
    };
    
    // 2. Zoom High/Max Animation 
    Handler zoomMaxHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Steps 1 to 6 show frames 1, 2, 3, 2, 1, 2, so the image swings up and back down. 0
            // hides it, and other values are ignored. ivZoomMaxAnimation must be assigned before
            // any message arrives.
            switch(msg.what){
            case 0:
                ivZoomMaxAnimation.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivZoomMaxAnimation.setVisibility(View.VISIBLE);
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                break;
            case 2:
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                break;
            case 3:
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
                break;
            case 4:
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                break;
            case 5:
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
                break;
            case 6:
                ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
                break;
            }
        }
    };
}
