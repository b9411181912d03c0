/*
 * Builds a 48dp title bar in code: a RelativeLayout with a square image button at each end and a
 * single-line centered title stretched between them. create() and getTitleLayout() hand out that
 * one layout. titleRight() and titleCenter() expose the views for callers, and leftOnClick makes
 * the left button finish the hosting Activity.
 */
package app.privorix.cybergo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolor.go.jp.R;

/**
 * 代码生成的标题栏：左按钮、中间标题、右按钮。
 * 控件在构造时就建好，create()前后都可以设置。
 */
public class TitleView {

	private Context context;
	private RelativeLayout titleLayout;
	private ImageView titleLeft;
	private TextView titleCenter;
	private ImageView titleRight;

	public TitleView(Context context, int leftImg, int rightImg, String title) {
		this.context = context;
		int height = ScreenUtil.dp2px(48, context);
		int padding = ScreenUtil.dp2px(12, context);

		titleLayout = new RelativeLayout(context);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height));

		// The buttons have to be built after titleLayout exists, because button() adds them to it.
		// They also need their ids set, since the title's RIGHT_OF and LEFT_OF rules refer to
		// those ids. Both buttons are always added, even when a caller uses only one.
		titleLeft = button(R.id.title_left, leftImg, RelativeLayout.ALIGN_PARENT_LEFT, height, padding);
		titleRight = button(R.id.title_right, rightImg, RelativeLayout.ALIGN_PARENT_RIGHT, height, padding);

		// 中间标题
		titleCenter = new TextView(context);
		titleCenter.setId(R.id.title_center);
		titleCenter.setText(title);
		titleCenter.setTextColor(Color.BLACK);
		titleCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleCenter.setGravity(Gravity.CENTER);
		titleCenter.setSingleLine(true);
		RelativeLayout.LayoutParams centerLp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		centerLp.addRule(RelativeLayout.RIGHT_OF, R.id.title_left);
		// With MATCH_PARENT width and these two rules, the title fills exactly the gap between the
		// 48dp buttons and never runs under them.
		centerLp.addRule(RelativeLayout.LEFT_OF, R.id.title_right);
		titleLayout.addView(titleCenter, centerLp);
	}

	/**
	 * 靠左或靠右(side)的正方形按钮，加到标题栏里
	 */
	private ImageView button(int id, int img, int side, int height, int padding) {
		ImageView button = new ImageView(context);
		button.setId(id);
		button.setImageResource(img);
		button.setPadding(padding, padding, padding, padding);
		// The button is square, with both sides equal to the bar height. The 12dp padding on every
		// side shrinks the image, so a 48dp bar leaves 24dp for the drawable.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, height);
		lp.addRule(side);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		titleLayout.addView(button, lp);
		return button;
	}

	/**
	 * 返回标题栏
	 */
	public View create() {
		// Returns the same layout on every call, so it can be attached to only one parent.
		return titleLayout;
	}

	public View getTitleLayout() {
		return titleLayout;
	}

	/**
	 * 左按钮点击关闭当前界面
	 */
	public void leftOnClick() {
		// Requires the Context given to the constructor to be an Activity. With any other Context
		// the cast fails when the button is tapped.
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	public ImageView titleRight() {
		return titleRight;
	}

	public TextView titleCenter() {
		return titleCenter;
	}
}
