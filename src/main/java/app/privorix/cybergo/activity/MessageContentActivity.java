/*
 * Builds a message screen in code: a header bar from TitleView above a scrolling column with the
 * message title, its time and its HTML body, all taken from the intent's "title", "time" and
 * "content" extras. onCreate makes the outer layouts, calls createView to make the header and the
 * three text views, and only then joins them into the tree.
 */
package app.privorix.cybergo.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.privorix.cybergo.util.TitleView;

import com.talrolor.go.jp.R;

public class MessageContentActivity extends MyActivity{
	private LinearLayout.LayoutParams params;
	private LinearLayout contentView;
	private LinearLayout rootView;
	private ScrollView scrollView;
	private View titleV;
	private TextView title;
	private TextView time;
	private TextView content;
	private TitleView titleView;
	@Override 
    protected void onCreate(Bundle savedInstanceState) 
    { 
        super.onCreate(savedInstanceState); 
        // This full-size params object goes to the root, scroll and content layouts; createView
        // then replaces it with a width-filling, height-wrapping one for the three text views.
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.WHITE);
        rootView.setLayoutParams(params);
        setContentView(rootView); 
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(params);
        contentView = new LinearLayout(this);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(params);
        // Padding values are pixels, so this border looks thinner on denser screens.
        contentView.setPadding(10, 10, 10, 10);
        // Must run before the lines below, which use titleView and the text views that createView
        // makes.
        createView();
        titleV = titleView.create();
        titleV.setBackgroundColor(Color.parseColor("#E50013"));
        rootView.addView(titleV);
        rootView.addView(scrollView);
        scrollView.addView(contentView);
        contentView.addView(title);
        contentView.addView(time);
        contentView.addView(content);
    } 
	
	private void createView()
	{
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		titleView = new TitleView(this, R.drawable.back, R.drawable.vip_btn, getIntent().getStringExtra("title"));
		titleView.leftOnClick();
		// The right button keeps its space, so the centred title stays centred.
		titleView.titleRight().setVisibility(View.INVISIBLE);
		titleView.titleCenter().setTextColor(Color.WHITE);
		title = new TextView(this);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(18f);
		title.setText(getIntent().getStringExtra("title"));
		time = new TextView(this);
		time.setTextSize(12f);
		time.setGravity(Gravity.RIGHT);
		time.setText(getIntent().getStringExtra("time"));
		content = new TextView(this);
		content.setTextSize(15f);
		// The body is parsed as HTML, so its tags show as styled text rather than raw markup.
		content.setText(Html.fromHtml(getIntent().getStringExtra("content")));
		title.setLayoutParams(params);
		time.setLayoutParams(params);
		content.setLayoutParams(params);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
