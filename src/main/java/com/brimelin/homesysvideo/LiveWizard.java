/*
 * Shows a four-page swipeable wizard whose page views are inflated up front and served by an
 * inline PagerAdapter. Scroll callbacks record the leftmost visible page in PageIndex, and each
 * scroll-state change refreshes the four page circles and the Finish button. Finish stores a
 * marker in shared preferences and closes with the exit animation.
 */
package com.brimelin.homesysvideo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class LiveWizard extends Activity implements TypeDefine {
	
	List<View>  viewList;
	
	private static final int PAGE_MAX = 3;
	private ViewPager mViewPager;
	private int PageIndex = 0;
	
	private ImageView ivWizCircle1;
	private ImageView ivWizCircle2;
	private ImageView ivWizCircle3;
	private ImageView ivWizCircle4;
	
	Button btnFinish;
	
	@Override
    public void onCreate(Bundle bundle) {
	    super.onCreate(bundle);
	    PelmetraLib.TranslateAnimation(this, true);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.device_live_wizard);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        getLayoutInflater();
		LayoutInflater mLi = LayoutInflater.from(this);
		View page1 = mLi.inflate(R.layout.device_live_wizard_page1, null);
		View page2 = mLi.inflate(R.layout.device_live_wizard_page2, null);
		View page3 = mLi.inflate(R.layout.device_live_wizard_page3, null);
		View page4 = mLi.inflate(R.layout.device_live_wizard_page4, null);
		viewList = new ArrayList<View>();// 将要分页显示的View装入数组中  
		viewList.add(page1);
		viewList.add(page2);
		viewList.add(page3);
		viewList.add(page4);

		//初始化滑動卷軸Content
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Each page view is its own key object, so isViewFromObject is an identity check, and
		// instantiateItem adds and returns the same view that destroyItem later removes.
		PagerAdapter pagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
			@Override
			public int getCount() {
				return viewList.size();
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(viewList.get(position));
			}
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager)container).addView(viewList.get(position));
				return viewList.get(position);
			}
		};
		mViewPager.setAdapter(pagerAdapter);
		ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// arg0 is the page at the left edge; during a swipe from page 1 to page 2 it stays
				// 1 until the new page reaches the edge.
				PageIndex = arg0;
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Indicators refresh on scroll-state changes, not in onPageSelected, so they
				// follow PageIndex as last set by onPageScrolled.
				displayStatus();
			}
		};
		mViewPager.setOnPageChangeListener(pageListener);
		//設定第一個顯示的頁面
		mViewPager.setCurrentItem(0);
		
		
		btnFinish = (Button) this.findViewById(R.id.btnFinish);
		btnFinish.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				done();
			}
		});
		

		ivWizCircle1 = (ImageView) findViewById(R.id.ivWizCircle1);
		ivWizCircle2 = (ImageView) findViewById(R.id.ivWizCircle2);
		ivWizCircle3 = (ImageView) findViewById(R.id.ivWizCircle3);
		ivWizCircle4 = (ImageView) findViewById(R.id.ivWizCircle4);
		
		// Initial refresh with PageIndex 0: the first circle gets the off drawable, the others the
		// on drawable, and Finish is hidden.
		displayStatus();
    }
	
	/**
	 * The current page's circle gets wiz_circle_off and every other circle gets wiz_circle_on.
	 * Finish is shown only when PageIndex equals PAGE_MAX (3), the fourth and last page. INVISIBLE
	 * keeps its layout space while it is hidden.
	 */
	private void displayStatus() {
		ivWizCircle1.setBackgroundResource(PageIndex == 0 ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
		ivWizCircle2.setBackgroundResource(PageIndex == 1 ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
		ivWizCircle3.setBackgroundResource(PageIndex == 2 ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
		ivWizCircle4.setBackgroundResource(PageIndex == 3 ? R.drawable.wiz_circle_off : R.drawable.wiz_circle_on);
		
		btnFinish.setVisibility(PageIndex == PAGE_MAX ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * commit writes synchronously, so the marker is stored before the activity closes.
	 */
	private void done() {
	    SharedPreferences sp = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
        Editor e = sp.edit();
        e.putString("LIVE_WIZARD_V152", "got");
        e.commit();
	    finish();
	}
	
	@Override
	public void finish() {
	    super.finish();
	    PelmetraLib.TranslateAnimation(this, false);
	}
}
