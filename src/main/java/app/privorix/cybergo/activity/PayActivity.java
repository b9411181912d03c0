/*
 * Shows an order's shop name and price, both taken from the starting Intent's extras, and closes
 * when the back image in the title is tapped.
 */
package app.privorix.cybergo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.util.TextUtil;

import com.talrolor.go.jp.R;

public class PayActivity extends Activity implements View.OnClickListener {
	private TextView shopName;
	private TextView orderPrice;
	private TextView titleCenter ;
	private String order_no ;
	private String shopname , price ;
	private ImageView titleLeft ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();
    }
    public void initView(){
    	shopName = (TextView) findViewById(R.id.shop_name);
    	orderPrice = (TextView) findViewById(R.id.order_price);
    	titleCenter = (TextView) findViewById(R.id.title_center);
    	titleLeft = (ImageView) findViewById(R.id.title_left) ;
    	titleCenter.setText(R.string.firmOrder); 
    	titleLeft.setOnClickListener(this);
    	
    	Intent intent = getIntent();
    	// The starting Intent must carry extras holding order_no, shopName and orderPrice;
    	// orderPrice is formatted by TextUtil.getPrice and shown as HTML.
    	Bundle extras = intent.getExtras();
    	order_no = extras.getString("order_no") ;
    	shopname = extras.getString("shopName") ;
    	price = extras.getString("orderPrice") ;
    	shopName.setText(extras.getString("shopName"));
    	orderPrice.setText(Html.fromHtml(getResources().getString(R.string.sy_pay_order_price)+TextUtil.getPrice(extras.getString("orderPrice"))+""));
    }

	@Override
	public void onClick(View v) {
		// Only title_left has this listener, so any other id falls through to default.
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}
	
}
