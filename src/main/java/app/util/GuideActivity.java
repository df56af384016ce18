package app.util;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.doradosec.taskmaster.R;

import java.util.ArrayList;

public class GuideActivity extends Activity {
	private ViewPagerBase pager;

	private boolean started = false;

	private ViewGroup dotsContainer;
	private ImageView[] dots;
	// One entry per guide page; sets how many dots are created.
	private int[] dotLayoutIds = new int[]{ 2131296529, 2131296530, 2131296531 };

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_layout);
		dotsContainer = (ViewGroup) this.findViewById(R.id.dotsContainer);
		// The dots array is sized from dotLayoutIds, but the loop runs over getPageLayoutIds().
		// Both must have the same length, or dots[i] goes out of bounds.
		dots = new ImageView[dotLayoutIds.length];
		// The dot size, margins and padding are raw pixels, not dp.
		LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(10, 10);
		dotLayoutParams.leftMargin = 10;
		dotLayoutParams.rightMargin = 10;
		
		SharedPreferences settings = this.getSharedPreferences("firstStartState", MODE_PRIVATE); 
		// guide_version 1 is written to firstStartState as soon as the guide opens, before any
		// page is seen. commit writes synchronously.
		settings.edit().putInt("guide_version", 1).commit();

		ViewGroup layout;
		for(int i = 0; i < getPageLayoutIds().length; i += 1) {
			layout = (ViewGroup) getLayoutInflater().inflate(getPageLayoutIds()[i], null);
			pageViews.add(layout);
			dots[i] = new ImageView(this);
			dots[i].setLayoutParams(dotLayoutParams);
			dots[i].setPadding(20, 20, 20, 20);
			// Only the first dot starts large, to mark page 0.
			if(i == 0){
				dots[i].setBackgroundResource(R.drawable.dot_large);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_thin);
			}
			dotsContainer.addView(dots[i]);
		}

		pager = (ViewPagerBase) findViewById(R.id.guidePager);
		pager.setAdapter(new GuidePagerAdapter(this));
		pager.setOnPageChangeListener(new ViewPagerBase.PageListener(this));
	}
	
	/**
	 * This list is filled in onCreate before setAdapter. GuidePagerAdapter reads it by position.
	 */
	ArrayList<View> pageViews = new ArrayList<View>();
	
	public static int[] getPageLayoutIds() {
		return new int[]{ R.layout.guide_page1, R.layout.guide_page2, R.layout.guide_page3 };
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsAgent.onPause(this);
	}

	/**
	 * These static accessors let other classes in the package read and set private state.
	 */
	public static boolean isStarted(GuideActivity guide) {
		return guide.started;
	}

	public static void markStarted(GuideActivity guide) {
		guide.started = true;
	}
	
	public static ImageView[] getDots(GuideActivity guide) {
		return guide.dots;
	}


}
