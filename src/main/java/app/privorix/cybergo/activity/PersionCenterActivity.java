/*
 * Shows the signed-in user's profile centre: nickname, avatar, membership badge and two point
 * balances, with links to orders, cart, favourites, addresses, messages, service, update check and
 * logout. onCreate builds the views and calls getdata, which posts a "userview" request whose
 * callback fills the views and only then wires most click listeners. Point exchange posts to
 * reduceqf and refreshes the profile on success. The address lookup goes through a Handler whose
 * message codes drive the loading dialog. The qudou and qufen fields cache the last balances and
 * gate the two exchange buttons.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.Userbean;
import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.manager.UpdateManager;
import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.GPSUtil;
import app.privorix.cybergo.util.JsonUtil;
import app.privorix.cybergo.util.MyActivityManager;
import app.privorix.cybergo.util.ScreenUtil;
import app.privorix.cybergo.util.ToastUtil;

import com.talrolor.go.jp.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *  「个人中心」
 */
public class PersionCenterActivity extends MyActivity implements View.OnClickListener {

	/**
	 * Request code for opening MyInfoActivity; onActivityResult does not act on it, so nothing is
	 * refreshed specially when that screen returns.
	 */
	private static final int TOEDIT = 111;

	private CyberGoUtil cyberGoUtil;
	/**
	 * True until the first profile response (success or failure) arrives; getdata shows its
	 * progress dialog only while this is set, so later refreshes run silently.
	 */
	private boolean firstIn;
	private Userbean user;

	private TextView my_address;
	private TextView myOrder;
	private TextView myCollection;
	private TextView myCart; //购物车
	private TextView phoneNum; //客户电话
	private RelativeLayout updateLayout; //更新
	private Button myExit;
	private TextView messageBox; //消息框
	private TextView isUpdate; //是否更新

	private TextView aboutApp;

	private TextView usernames; // 用户名
	private TextView myfunNub; // 区分数量
	private TextView myfunbeansNub; // 趣豆数量
	private TextView funbeansNub; // 趣分

	private ImageView imageUser; // 用户头像
	private Intent intent;
	private ImageView indexImage;
	/**
	 * Time of the last unconfirmed back press in milliseconds; it starts at 0, so the first press
	 * always lands in the toast branch.
	 */
	long firstBack;

	/**
	 * Last balances as strings from the profile response; they stay empty until a code 200 reply
	 * has been parsed.
	 */
	private String qudou = "";
	private String qufen = "";
	/**
	 * Avatar drawables: index 0 is used when the sex field equals "1", index 1 for any other
	 * value.
	 */
	private int sex[] = { R.drawable.djx_mine_header_boy,
			R.drawable.djx_mine_header_girl, };
	/**
	 * Badge drawables looked up by lev_mark minus one, so lev_mark "1" selects the first icon and
	 * "11" the last of the eleven.
	 */
	private int VIPimage[] = { R.drawable.vip_icon1, R.drawable.vip_icon2,
			R.drawable.vip_icon3, R.drawable.vip_icon4, R.drawable.vip_icon5, R.drawable.vip_icon6,
			R.drawable.vip_icon7, R.drawable.vip_icon_month, R.drawable.vip_icon_season, R.drawable.vip_icon_un,R.drawable.vip_icon_year };

	private ImageView imageUserVip;
	private ImageView title_right;
	private TextView changefunbeans; //兑换区分
	private TextView crash; //兑换区豆
	private TextView title_center;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		firstIn = true;
		setContentView(R.layout.activity_persioncenter);//个人中心
		// Registers this screen with the shared activity stack kept by MyActivityManager.
		MyActivityManager mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initViews();

		// Only the first load shows a dialog, because firstIn was set just above.
		getdata();

	}
	/**
	 * 对控件进行初始化
	 */
	private void initViews() {
		cyberGoUtil = new CyberGoUtil(this);
		// 其他页面的标题栏按钮也会单独打开本页面（没有父Activity），首页按钮从主界面取
		indexImage = (ImageView) MainActivity.mainActivity.findViewById(R.id.indexImage);
		imageUser = (ImageView) findViewById(R.id.imageUser);
		title_right = (ImageView) findViewById(R.id.title_right);

		imageUserVip = (ImageView) findViewById(R.id.imageUserVip);

		title_center = (TextView) findViewById(R.id.title_center);
		title_center.setText(R.string.persionCenter);
		title_center.setVisibility(View.VISIBLE);

		title_right.setVisibility(View.INVISIBLE);
		myOrder = (TextView) findViewById(R.id.myOrder);

		myCollection = (TextView) findViewById(R.id.myCollection);

		my_address = (TextView) findViewById(R.id.my_address);
		myCart = (TextView) findViewById(R.id.myCart);
		phoneNum = (TextView) findViewById(R.id.phoneNums);
		messageBox = (TextView) findViewById(R.id.messageBox);
		isUpdate = (TextView) findViewById(R.id.isUpdate);
		updateLayout = (RelativeLayout) findViewById(R.id.updateLayout);
		myExit = (Button) findViewById(R.id.myExit);
		aboutApp = (TextView) findViewById(R.id.aboutApp);
		changefunbeans = (TextView) findViewById(R.id.changefunbeans);
		crash = (TextView) findViewById(R.id.crash);

		usernames = (TextView) findViewById(R.id.usernames);
		myfunNub = (TextView) findViewById(R.id.myfunNub);
		myfunbeansNub = (TextView) findViewById(R.id.myfunbeansNub);
		funbeansNub = (TextView) findViewById(R.id.funbeansNubs);
		// The label reads the qufen string, an ampersand, then the qudou string.
		funbeansNub.setText(getResources().getString(
				R.string.sy_persioncenter_qufen)
				+ "&"
				+ getResources().getString(R.string.sy_persioncenter_qudou));

		//判断是否有新版本
		if (CyberGoCanst.isUpdate) {
			isUpdate.setText(getResources().getString(
					R.string.sy_persioncenter_find_new_edition));
		} else {
			isUpdate.setText(getResources().getString(
					R.string.sy_persioncenter_is_new_edition));
		}
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.persionCenterSilding);
		mSildingFinishLayout.setOnSildingFinishListener(new SildingListener(
				this));
		// The whole layout is the touch area, so a slide gesture anywhere ends the screen through
		// SildingListener.
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);

		// The only listener set here; the others wait in click() until profile data has loaded.
		funbeansNub.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms close the screen, e.g. presses at t and t+1500 stop GPS and
		// finish, while a second press at t+2500 just restarts the window and shows the toast
		// again.
		if (System.currentTimeMillis() - firstBack < 2000) {
			GPSUtil.stopGPS();
			finish();
		} else {
			firstBack = System.currentTimeMillis();
			Toast.makeText(
					this,
					getResources().getString(R.string.sy_persioncenter_out),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 设置点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageUser: // 修改个人信息
			intent = new Intent(this, MyInfoActivity.class);
			startActivityForResult(intent, TOEDIT);
			break;
		case R.id.changefunbeans://兑换区分
			String msg = "";
			// Exchange is offered only from 100 points up; the dialog shows the whole hundreds,
			// e.g. qufen "250" gives 250 / 100 = 2.
			if (!"".equals(qufen) && Integer.parseInt(qufen) >= 100) {
				msg = String.format(
						getResources().getString(R.string.qufenduihuan_yes),
						Integer.parseInt(qufen) / 100);
				dialog(msg);
			} else {
				msg = getResources().getString(R.string.qufenduihuan_no);
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.crash: //兑换区豆
			// An empty or "0" bean balance only shows a toast; otherwise CrashActivity gets the
			// balance and reports back through onActivityResult.
			if (qudou.equals("") || qudou.equals("0")) {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.sy_persioncenter_qudou_not_full),
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent(this, CrashActivity.class);
				intent.putExtra("qudou", qudou);
				// The view id doubles as the request code so onActivityResult can recognise this
				// call.
				startActivityForResult(intent, R.id.crash);
			}
			break;
		case R.id.myOrder: //我的订单
			intent = new Intent(this, MyOrderActiviry.class);
			startActivity(intent);
			break;
		case R.id.myCart: // 购物车
			intent = new Intent(this, ShoppingCartActiviry.class);
			startActivity(intent);
			break;

		case R.id.myCollection: // 我的收藏
			intent = new Intent(this, MyCollectionActivity.class);
			startActivity(intent);
			break;
		case R.id.my_address: //地址
			// Loads the delivery addresses first; AddressActivity is opened from the Handler once
			// the reply arrives.
			httpRequest();//获取配送信息

			break;

		case R.id.messageBox: // 消息中心
			intent = new Intent(this, MessageBoxActivity.class);
			startActivity(intent);
			break;
		case R.id.funbeansNubs:// 趣分&趣豆
			intent = new Intent(this, FunBeanNum.class);
			startActivity(intent);
			break;
		case R.id.phoneNums: // 客户电话
			intent = new Intent(this, CustomerServiceActivity.class);
			startActivity(intent);
			break;
		case R.id.updateLayout: // 检查更新
			UpdateManager manager = new UpdateManager(this);
			manager.checkUpdate();
			break;
		case R.id.aboutApp: // 关于去玩
			intent = new Intent(this, AboutQuWanActivity.class);
			startActivity(intent);
			break;
		case R.id.myExit: // 退出登录
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * 配送信息请求
	 */
	private void httpRequest() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", CyberGoCanst.userId + "");
		// Shows the loading dialog through the Handler before posting, so it is up while the
		// request runs.
		handler.sendEmptyMessage(1);
		try {
			HttpSendMothod.requestPost(getResources().getString(
					R.string.request_url)
					+ "/service!goodsAddress.do", handler, params);
		} catch (Exception e) {
			e.printStackTrace();
			// If sending throws, message 2 closes the dialog opened above.
			handler.sendEmptyMessage(2);
		}

	}



	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message codes: 0 carries the address reply in msg.obj as a JSON string, 1 opens a
			// cancellable loading dialog, 2 closes it, and 6 only closes it.
			switch (msg.what) {
			case 0://配送信息

				// Queues the dialog close first, then parses the "message" field and passes it as
				// the address extra.
				handler.sendEmptyMessage(2);
				JSONObject jsonObject = JsonUtil.str2Json((String) msg.obj);//解析获取配送信息
				// 地址
				Intent intent = new Intent(PersionCenterActivity.this, AddressActivity.class);
				intent.putExtra("address",
						JsonUtil.json2Str(jsonObject, "message"));
				// The boolean "type" extra is passed as false to AddressActivity.
				intent.putExtra("type", false);
				startActivity(intent);
				break;
			case 1:// 开始Loading

				cyberGoUtil
				.startProgressDialogCancel(getResources().getString(R.string.sy_loading));
				break;
			case 2: // stop加载框停止
				cyberGoUtil.stopProgressDialog();
				break;

			case 6://其他情况

				handler.sendEmptyMessage(2);

				break;
			}
		}

	};

	/**
	 * 兑换区豆回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the bean exchange screen opens the success dialog; other results
		// and request codes are ignored.
		if (requestCode == R.id.crash) {
			if (resultCode == RESULT_OK) {
				showAlertDialog(getResources().getString(
						R.string.ww_persion_exchange_qd_successmsg));
			}
		}
	}

	/**
	 * 消息框弹窗提示
	 */
	public void showAlertDialog(String message) {
		TextView msgText = new TextView(this);
		// Extra line spacing plus asymmetric padding converted from dp with ScreenUtil.
		msgText.setLineSpacing(1.5f, 1.5f);
		msgText.setText(message);
		msgText.setTextSize(18);
		msgText.setPadding(ScreenUtil.dp2px(10, this),
				ScreenUtil.dp2px(8, this), ScreenUtil.dp2px(8, this),
				ScreenUtil.dp2px(10, this));

		new AlertDialog.Builder(this).setView(msgText)
		.setPositiveButton(getResources().getString(R.string.sure), null)
		.create().show();
	}

	/**
	 * 窗口焦点变化时重新请求数据
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, both gaining and losing, so returning from any child screen
		// or dialog reloads balances and badge.
		getdata();
	}

	/**
	 * 请求的回调
	 */
	HttpRequest.Result result = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			// Closes the startup dialog once; later refreshes never opened one.
			if (firstIn) {
				firstIn = false;
				cyberGoUtil.stopProgressDialog();
			}

			JSONObject jsonobject = JsonUtil.str2Json(objStr);
			String message = JsonUtil.json2Str(jsonobject, "message");

			int code = JsonUtil.json2Int(jsonobject, "code");

			// Any code other than 200 leaves the views and cached balances as they were and
			// registers no listeners.
			if (code == 200) {
				user = new Userbean();
				JSONObject object = JsonUtil.str2Json(message);
				user.setNickname(JsonUtil.json2Str(object, "nickname"));
				user.setUser_score(JsonUtil.json2Str(object, "user_score"));
				user.setUser_q_score(JsonUtil.json2Str(object, "user_q_score"));
				user.setSex(JsonUtil.json2Str(object, "sex"));
				user.setLevel_id(JsonUtil.json2Str(object, "level_id"));
				// A null or empty lev_mark falls back to "1", which maps to the first badge icon.
				user.setLev_mark(JsonUtil.json2Str(object, "lev_mark") == null
						|| JsonUtil.json2Str(object, "lev_mark").equals("") ? "1"
								: JsonUtil.json2Str(object, "lev_mark"));

				if (user.getSex().equals("1")) {
					imageUser.setImageDrawable(getResources().getDrawable(
							sex[0]));
				} else {
					imageUser.setImageDrawable(getResources().getDrawable(
							sex[1]));
				}
				usernames.setText(user.getNickname()); //用户名
				myfunNub.setText(user.getUser_score()); //区分
				myfunbeansNub.setText(user.getUser_q_score());//区豆
				// Cached balances used later by the exchange buttons.
				qudou = user.getUser_q_score();
				qufen = user.getUser_score();
				imageUserVip.setImageDrawable(getResources().getDrawable(
						VIPimage[Integer.parseInt(user.getLev_mark()) - 1]));
				// Registers listeners only after a successful load; setting the same listener
				// again on each refresh just replaces it.
				click();
			}
		}

		@Override
		public void loadResult(String objStr) {
		}

		@Override
		public void failResult(String objStr) {
			if (firstIn) {
				firstIn = false;
				cyberGoUtil.stopProgressDialog();
			}
		}
	};

	/**
	 * 请求个人中心信息（userview）
	 * 
	 */
	public void getdata() {
		// Shows the startup dialog only on the first call; the callback clears firstIn.
		if (firstIn == true)
			cyberGoUtil.startProgressDialog(getResources().getString(
					R.string.network));
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", CyberGoCanst.userId + "");
		// "type" selects the userview data on the shared service endpoint.
		map.put("type", "userview");
		HttpRequest.httpPost(result, getResources().getString(
				R.string.request_url)
				+ "/service.do", map);
	}

	/**
	 * Binds the navigation and exchange views to onClick; until this runs, taps on them do
	 * nothing.
	 */
	private void click() {
		my_address.setOnClickListener(this);
		myOrder.setOnClickListener(this);
		myCollection.setOnClickListener(this);
		myCart.setOnClickListener(this);
		myExit.setOnClickListener(this);
		phoneNum.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		messageBox.setOnClickListener(this);
		aboutApp.setOnClickListener(this);
		imageUser.setOnClickListener(this);
		changefunbeans.setOnClickListener(this);
		crash.setOnClickListener(this);
	}

	/**
	 * Shows the exchange confirmation in a custom layout; confirm runs reduceqf and closes the
	 * dialog, cancel only closes it.
	 */
	private void dialog(String msg) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.changefunbeanpopupwindow, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		final Dialog dialog = builder.create();
		TextView changefunbeanpopuptext = (TextView) view
				.findViewById(R.id.changefunbeanpopuptext);
		changefunbeanpopuptext.setText(msg);
		TextView delSuer = (TextView) view.findViewById(R.id.queding);
		TextView delNo = (TextView) view.findViewById(R.id.quxiao);

		delSuer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reduceqf();
				dialog.dismiss();
			}
		});
		delNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	HttpRequest.Result reduceqfResult = new HttpRequest.Result() {

		@Override
		public void successResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
			JSONObject jsonobject = JsonUtil.str2Json(objStr);
			int code = JsonUtil.json2Int(jsonobject, "code");
			String message = JsonUtil.json2Str(jsonobject, "message");
			// The server's message is shown whatever the code; only code 200 triggers a profile
			// reload so the new balances appear.
			ToastUtil.show(PersionCenterActivity.this, message);
			if(code==200){
				getdata();
			}
		}

		@Override
		public void loadResult(String objStr) {

		}

		@Override
		public void failResult(String objStr) {
			cyberGoUtil.stopProgressDialog();
		}
	};

	/**
	 * Posts the point exchange with scoretype "5" for the current user, behind a progress dialog
	 * that reduceqfResult closes.
	 */
	private void reduceqf() {
		cyberGoUtil.startProgressDialog(getResources().getString(
				R.string.network));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", CyberGoCanst.userId + "");
		map.put("scoretype", "5");
		HttpRequest.httpPost(reduceqfResult, getResources().getString(
				R.string.request_url)
				+ "/service!reduceqf.do", map);
	}

	/**
	 * 退出登录（清空Share的值）
	 */
	@SuppressLint("NewApi")
	private void exit() {

		// Resets the in-memory user id and the saved account, password and id, writing them
		// synchronously with commit before leaving.
		CyberGoCanst.userId = 0;
		SharedPreferences preferences = getSharedPreferences("user.db",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("UserAccount", "");
		editor.putString("UserPassword", "");
		editor.putInt("UserID", 0);
		editor.commit();
		// Simulates a tap on the main screen's home button to leave this screen.
		indexImage.performClick();
	}

}
