/*
 * Shows a swipeable sequence of guide images with a sliding indicator dot and, on the last page,
 * an OK button that reveals a home button. onCreate reads the launch extra and locale, binds
 * views, decodes the images and installs GuidPagerAdapter, then attaches listeners. The adapter
 * reads the shared bitmaps list, and the page listener reads indicatorOffset, which a one-time
 * layout listener measures. When launched from SimTooLogoActivity, the home button saves the
 * "hasguid" flag that SimTooLogoActivity checks on later starts and moves on to SplashActivity;
 * otherwise it just closes the screen.
 */
package com.rentavo.moment.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentavo.moment.R;
import com.rentavo.moment.STDroidPlannerApp;
import com.rentavo.moment.util.PrefsStore;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 操作指导界面
 */
public class GuidActivity extends Activity{
	/**
	 * Preference key for the guide-seen flag; SimTooLogoActivity reads the same literal to decide
	 * whether to open this screen.
	 */
	private static final String key = "hasguid";
	private ViewPager viewPager;
	private LinearLayout guidContainer;
	private Button okButton;

	private ImageButton homeButton;
	private ImageView focusPoint;
	/**
	 * Pixel distance between the first two indicator children of guidContainer; it stays 0 until
	 * the first layout pass measures it, so the dot does not move before then.
	 */
	private int indicatorOffset;

	private ArrayList<Bitmap> bitmaps;
	/**
	 * True only when the launching intent carries isfromlogoactivity=true, which
	 * SimTooLogoActivity sets; it decides what the home button does.
	 */
	private boolean fromLogo;
	/**
	 * Drawable put on the OK button whenever a page is selected.
	 */
	private int okBackground;
	private boolean chineseLocale;

	/**
	 * 读取启动来源和语言环境
	 */
	private void readLaunchState() {
		Intent intent = getIntent();
		// A missing extra defaults to false, so a launch from anywhere else makes the home button
		// only finish the screen.
		fromLogo = intent.getBooleanExtra("isfromlogoactivity", false);
		chineseLocale = STDroidPlannerApp.getApp().isChineseLocale(this);
	}

	/**
	 * 绑定UI控件
	 */
	private void bindViews() {
		setContentView(R.layout.activity_guid);
		viewPager = (ViewPager)findViewById(R.id.guid_viewpager);
		guidContainer = (LinearLayout) findViewById(R.id.ll_guid_container);
		focusPoint = (ImageView) findViewById(R.id.iv_guid_focus_point);
		okButton = (Button)findViewById(R.id.btn_guid_ok);
		homeButton = (ImageButton)findViewById(R.id.ib_guidhome);

	}

	/**
	 * 加载图片
	 */
	private void loadGuideBitmaps() {
		// Either locale branch decodes the same ten drawables in the order 01 to 05, 06_en, 07,
		// 10, 08, 09 and picks the same OK background; pages follow list order, so index 9 is the
		// tenth image, which onPageSelected relies on.
		bitmaps = new ArrayList<Bitmap>();
		if (chineseLocale){
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_01);
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_02);
			Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_03);
			Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_04);
			Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_05);
			Bitmap bitmap61 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_06_en);
			Bitmap bitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_07);
			Bitmap bitmap10 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_10);

			Bitmap bitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_08);
			Bitmap bitmap9 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_09);

			bitmaps.add(bitmap1);
			bitmaps.add(bitmap2);
			bitmaps.add(bitmap3);
			bitmaps.add(bitmap4);
			bitmaps.add(bitmap5);
			bitmaps.add(bitmap61);
			bitmaps.add(bitmap7);
			bitmaps.add(bitmap10);
			bitmaps.add(bitmap8);
			bitmaps.add(bitmap9);
			okBackground = R.mipmap.guid_ok2;
		}else {
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_01);
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_02);
			Bitmap bitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_03);
			Bitmap bitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_04);
			Bitmap bitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_05);
			Bitmap bitmap61 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_06_en);
			Bitmap bitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_07);
			Bitmap bitmap10 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_10);

			Bitmap bitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_08);
			Bitmap bitmap9 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_09);
			bitmaps.add(bitmap1);
			bitmaps.add(bitmap2);
			bitmaps.add(bitmap3);
			bitmaps.add(bitmap4);
			bitmaps.add(bitmap5);
			bitmaps.add(bitmap61);
			bitmaps.add(bitmap7);
			bitmaps.add(bitmap10);
			bitmaps.add(bitmap8);
			bitmaps.add(bitmap9);
			okBackground = R.mipmap.guid_ok2;
		}
		// The adapter is set only after bitmaps is filled, because getCount and instantiateItem
		// read it.
		viewPager.setAdapter(new GuidPagerAdapter());
	}

	/**
	 * 设置事件监听
	 */
	private void setListeners() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float offset, int width) {
				RelativeLayout.LayoutParams focusParams = (RelativeLayout.LayoutParams) focusPoint.getLayoutParams();
				// The dot interpolates between pages: with indicatorOffset 40, position 2 and
				// offset 0.5 the margin is 80 + 20 + 0.5 = 100.5, cast to 100; the added 0.5f
				// makes the cast round to nearest.
				focusParams.leftMargin = (int) (indicatorOffset *position + indicatorOffset *offset + 0.5f);
				focusPoint.setLayoutParams(focusParams);
			}

			@Override
			public void onPageSelected(int position) {
				// Index 9 is the last of the ten pages; any other page sets the button to GONE so
				// it takes no layout space.
				if(position == 9){
					okButton.setBackgroundResource(okBackground);
					okButton.setVisibility(View.VISIBLE);
				}else{
					okButton.setBackgroundResource(okBackground);
					okButton.setVisibility(View.GONE);
				}
			}
		});

		//要在控件的绘制流程结束后才能获取到控件位置
		focusPoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Needs guidContainer to hold at least two children, otherwise getChildAt(1)
				// returns null and this throws.
				if(indicatorOffset == 0){
					indicatorOffset = guidContainer.getChildAt(1).getLeft()
							- guidContainer.getChildAt(0).getLeft();
				}
				// The listener removes itself after the first callback so later layouts do not run
				// it again.
				focusPoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The OK button does not leave the screen; the user must then tap the home button.
				homeButton.setVisibility(View.VISIBLE);
			}
		});

		homeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(fromLogo){
					// Saving the flag here is what makes SimTooLogoActivity open SplashActivity
					// directly on the next launch.
					PrefsStore.saveBoolean(GuidActivity.this, key, true);
					Intent intent = new Intent(GuidActivity.this, SplashActivity.class);
					startActivity(intent);
					finish();
					homeButton.setVisibility(View.GONE);
				}else{
					// When opened from elsewhere, the screen just closes and leaves the flag
					// untouched.
					finish();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: chineseLocale must be known before the images load, and views must be bound before
		// the adapter and listeners use them.
		readLaunchState();
		bindViews();
		loadGuideBitmaps();
		setListeners();
	}

	//viewPager的适配器
	class GuidPagerAdapter extends PagerAdapter{
		/**
		 * Holds ImageViews removed by destroyItem so instantiateItem can reuse them instead of
		 * creating a new view for each page.
		 */
		private LinkedList<View> recycledViews = new LinkedList<>();

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the view itself as the page key, so comparing by identity is
			// enough.
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			// Reports 0 pages until bitmaps exists.
			return bitmaps != null ? bitmaps.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView;
			if (recycledViews != null && recycledViews.size() > 0) {
				// Takes the oldest recycled view; setImageBitmap below replaces whatever image it
				// still shows.
				imageView = (ImageView) recycledViews.getFirst();
				recycledViews.removeFirst();
			} else {
				imageView = new ImageView(GuidActivity.this);
			}

			imageView.setImageBitmap(bitmaps.get(position));
			// The view has to be in the container before it is returned, or the pager has nothing
			// to display for that page.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

			if (object != null) {
				// The view is queued only after it has left the container, so instantiateItem can
				// add it again.
				recycledViews.addLast((View) object);
			}
		}
	}

}
