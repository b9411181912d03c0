/*
 * Guide screen of three swipeable pages shown before the main screen. initView inflates one page
 * and one dot for each entry, shows the enter text only on the last page, and attaches a page
 * listener that calls selectPoint to mark the current dot. Tapping the enter text opens
 * MainActivity and finishes this screen.
 */
package app.privorix.cybergo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.adapter.ViewPagerLogoAdapter;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * @Activity: 引导页
 */
public class ViewPagerActivity extends FragmentActivity {
	
	private ViewPagerLogoAdapter adapter;//图片轮转
	private List<View> listImg;//存放引导页视图
	/**
	 * Only the length of this array is read. It sets the page count, so it must stay as long as
	 * imageLogoID, which supplies the pictures.
	 */
	private String[] imageLogo={"/assets://img/in_app_one.png",
			"/assets://img/in_app_two.png",
			"/assets://img/in_app_three.png"};
	private int[] imageLogoID={R.drawable.in_app_one,
			R.drawable.in_app_two,
			R.drawable.in_app_three};
	
	private LinearLayout point_layout;//存放小点的布局
	private List<ImageView> listPoint;//点参数，点型操作：空心点，实心点
	private ViewPager mViewPager;//滑动显示界面
	private TextView tvInNew;//进入首界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewpagerlogo);
		initView();
	}
	private void initView() {
		listImg=new ArrayList<View>();
		listPoint=new ArrayList<ImageView>();
		point_layout=(LinearLayout) findViewById(R.id.point_layouts);
		FinalBitmap.create(this);
		
		for(int i=0;i<imageLogo.length;i++){
			View view=LayoutInflater.from(this).inflate(R.layout.innew_layout,null);
			ImageView image=(ImageView) view.findViewById(R.id.image);
			// tvInNew is overwritten on each pass. clickInNew runs while it holds the last page's
			// text, so only that text gets the listener.
			tvInNew=(TextView) view.findViewById(R.id.tvInNew);
			tvInNew.setVisibility(View.GONE);
			if(imageLogo.length-1==i){
				tvInNew.setVisibility(View.VISIBLE);
				clickInNew();
			}
			image.setImageDrawable(getResources().getDrawable(imageLogoID[i]));
			
			listImg.add(view);
			//动态布局构建小点
			View pointView=LayoutInflater.from(this).inflate(R.layout.point_layout,null);
			ImageView point=(ImageView) pointView.findViewById(R.id.point);
			listPoint.add(point);
			point_layout.addView(pointView);
		}
		mViewPager=(ViewPager) findViewById(R.id.vp_activity);
		adapter=new ViewPagerLogoAdapter(listImg);
		mViewPager.setAdapter(adapter);
		// Marks the first dot before any swipe, because the listener is attached only afterwards
		// and fires on later page changes.
		selectPoint(0);
		clickPager();
	}
	private void clickInNew() {
		tvInNew.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(ViewPagerActivity.this,MainActivity.class);
				// CLEAR_TOP removes activities above an existing MainActivity in the task, and
				// finish drops this guide so that Back does not return to it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	private void clickPager() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				selectPoint(position);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
	}
	/**
	 * Gives the dot at index the selected drawable and every other dot the unselected one; an
	 * index out of range leaves all dots unselected.
	 */
	private void selectPoint(int index) {
		for(int i=0;i<listPoint.size();i++){
			if(index==i){
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				listPoint.get(i).setImageDrawable(getResources().getDrawable(R.drawable.round_selete));
			}else{
				listPoint.get(i).setImageDrawable(getResources().getDrawable(R.drawable.round_noselete));
			}
		}
	}
	
	
}
