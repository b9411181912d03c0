/*
 * Signs a user in either with a phone number and password or through QQ, WeChat or Weibo
 * authorization via the Umeng social SDK, then posts the credentials or the returned openid to the
 * server's service.do endpoint. Both paths hand the shared handler to HttpSendMothod, and the
 * handler's message 0 passes msg.obj to loginSuccess as JSON text; messages 1 and 2 show and hide
 * the progress dialog and 6 reports a failed request. LOGINTYPE records which path is active and
 * decides whether the typed account is saved. On a 200 reply the profile goes to user.db and
 * CyberGoCanst, and MainActivity replaces this screen.
 */
package app.privorix.cybergo.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.layout.SildingFinishLayout;
import app.privorix.cybergo.listener.SildingListener;
import app.privorix.cybergo.net.HttpSendMothod;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.MyActivityManager;

import com.talrolor.go.jp.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends MyActivity {
	/**
	 * Which login path is running: 0 phone/password, 1 QQ, 2 WeChat, 3 Weibo. It is sent as the
	 * platform value for social logins and checked in loginSuccess so only the password path
	 * stores the typed account.
	 */
	private int LOGINTYPE = 0;
	private EditText username, password;
	private Button login;
	private ImageView login_qq, login_wechat, login_weibo, login_facebook,login_line,title_left, title_right;
	private TextView title_center, forgetPassword, register;
	/**
	 * Trimmed contents of the two input fields, filled by validate() and read later by login() and
	 * loginSuccess().
	 */
	private String userAccount = "", userPassword = "";
	private CyberGoUtil cyberGoUtil;
	/**
	 * Editor over the user.db preferences, created once in init(); loginSuccess commits the
	 * profile through it.
	 */
	private SharedPreferences.Editor editor;
	private UMSocialService mController = null;// 注册友盟
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";// QQ的appid
	private static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";// QQ的appkey
	private static final String WeiXin_APP_ID = "YOUR_WEIXIN_APP_ID";// 微信的appid
	private static final String WeiXin_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";// 微信的appsecret
	private MyActivityManager mam;
	/**
	 * Set when a social authorization is cancelled; from then on onResume no longer schedules the
	 * five-second dialog dismissal.
	 */
	private boolean isWeChatBack;
	/**
	 * True from the moment a social login starts until the next onResume or a cancel, so onResume
	 * can tell it is returning from the provider's app.
	 */
	private boolean isThirdLogin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mam = MyActivityManager.getInstance();
		mam.pushOneActivity(this);
		initViews();
		// init() creates the preference editor, the dialog helper used by the handler and the
		// social controller used by the social login methods; both setup calls finish before any
		// click can arrive.
		init();
	}

	private void initViews() {
		title_center = (TextView) findViewById(R.id.title_center);
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.login_password);
		login = (Button) findViewById(R.id.login_btn);
		login_qq = (ImageView) findViewById(R.id.login_qq);
		login_wechat = (ImageView) findViewById(R.id.login_wechat);
		login_weibo = (ImageView) findViewById(R.id.login_weibo);
		login_facebook = (ImageView) findViewById(R.id.login_facebook);
		login_line = (ImageView)findViewById(R.id.login_line);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);

		forgetPassword = (TextView) findViewById(R.id.login_forgetPassword);
		register = (TextView) findViewById(R.id.register);
		SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) findViewById(R.id.loginSilding);
		// Swipe-to-close behaviour is delegated to SildingListener, with the layout itself
		// registered as the touch target.
		mSildingFinishLayout
				.setOnSildingFinishListener(new SildingListener(this));
		mSildingFinishLayout.setTouchView(mSildingFinishLayout);
		title_left.setImageDrawable(getResources().getDrawable(R.drawable.back));
		title_right.setImageDrawable(getResources().getDrawable(
				R.drawable.register_btn));
		title_center.setText(R.string.login_logo);
		title_center.setVisibility(View.VISIBLE);
		// The register icon is drawn but hidden; registration is reached through the register text
		// link.
		title_right.setVisibility(View.INVISIBLE);
		
		// One listener instance serves every clickable view and dispatches on the view id.
		ClickListener clickListener = new ClickListener();	
		title_right.setOnClickListener(clickListener);
		login.setOnClickListener(clickListener);
		login_qq.setOnClickListener(clickListener);
		login_wechat.setOnClickListener(clickListener);
		login_weibo.setOnClickListener(clickListener);
		login_facebook.setOnClickListener(clickListener);
		login_line.setOnClickListener(clickListener);
		title_left.setOnClickListener(clickListener);
		register.setOnClickListener(clickListener);
		forgetPassword.setOnClickListener(clickListener);	
	}

	private final class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			final Intent RegisterIntent;
			switch (arg0.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.register:
				RegisterIntent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				startActivity(RegisterIntent);
				break;
			case R.id.login_forgetPassword:
				Intent forget = new Intent(LoginActivity.this,
						InputPhoneActivity.class);
				startActivity(forget);
				break;
			case R.id.login_btn:
				// Password login validates before sending; the social cases hand off to the SDK
				// and continue in LoginUMAuthListener.
				login();
				break;
			case R.id.login_qq:
				QQLogin();
				break;
			case R.id.login_wechat:
				WeiXinLogin();
				break;
			case R.id.login_weibo:
				WeiBoLogin();
				break;
			default:
				break;
			}
		}

	}

	private void init() {
		SharedPreferences sharedPreferences = getSharedPreferences("user.db",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		cyberGoUtil = new CyberGoUtil(this);
		// Obtains the Umeng service under the "com.umeng.login" descriptor. The QQ handler is
		// registered once here, whereas the WeChat and Weibo handlers are registered each time
		// their button is pressed.
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, QQ_APP_ID,
				QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();
	}

	private void login() {
		if (validate()) {
			// Resetting LOGINTYPE means an earlier social attempt cannot stop loginSuccess from
			// saving the typed account.
			LOGINTYPE = 0;
			// Message 1 shows the progress dialog; the handler hides it with message 2 after a
			// reply or 6 on failure.
			handler.sendEmptyMessage(1);
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "login");
			map.put("username", userAccount);
			map.put("password", userPassword);
			try {
				// The response arrives later through handler rather than as a return value.
				HttpSendMothod.requestPost(getResources().getString(
						R.string.request_url) + "/service.do", handler, map);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 提示用户安装QQ应用
	@SuppressLint("NewApi")
	private void showAlertDialog(String message) {
		// The positive button opens the QQ download page with an ACTION_VIEW intent; there is no
		// negative button, so the user leaves the dialog by cancelling it.
		new AlertDialog.Builder(this)

		.setMessage(message)
				.setPositiveButton(
						getResources().getString(
								R.string.sy_login_activity_load),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								Intent intent = new Intent();
								intent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri
										.parse("http://app.qq.com/detail/com.tencent.mobileqq?autodownload=1&norecommend=1&rootvia=opensdk");
								intent.setData(content_url);
								startActivity(intent);
							}
						}).create().show();
	}

	/**
	 * 启动Qq登陆界面
	 */
	private void QQLogin() {
		// QQ must be installed for this login, so without it the user is offered the download
		// dialog and no authorization starts.
		if (!checkApkExist(this, "com.tencent.mobileqq")) {
			showAlertDialog(getResources().getString(
					R.string.sy_login_activity_playqq_before));
		} else {
			isThirdLogin = true;
			LOGINTYPE = 1;
			// Any cached QQ session on the registered handler is cleared so the user authorizes
			// afresh; the lookup can return null, hence the check.
			UMQQSsoHandler qqHandler = (UMQQSsoHandler) mController
					.getConfig().getSsoHandler(5658);
			if (qqHandler != null) {
				qqHandler.cleanQQCache();
			}
			// Hides any progress dialog still showing before the QQ authorization screen takes
			// over.
			handler.sendEmptyMessage(2);
			mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.QQ,
					new LoginUMAuthListener());
		}
	}
	/**
	 * 检测程序是否安装
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false at once; otherwise the lookup throws
		// NameNotFoundException for an unknown package, which also maps to false.
		// GET_UNINSTALLED_PACKAGES lets a package that was uninstalled with its data kept still
		// count as present.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 调用微信登陆接口
	 */
	private void WeiXinLogin() {
		isThirdLogin = true;
		LOGINTYPE = 2;
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, WeiXin_APP_ID,
				WeiXin_APP_SECRET);
		wxHandler.setRefreshTokenAvailable(false);
		wxHandler.addToSocialSDK();
		mController.doOauthVerify(LoginActivity.this,
				SHARE_MEDIA.WEIXIN, new LoginUMAuthListener());
	}

	/**
	 * 调用微博登陆接口
	 */
	private void WeiBoLogin() {
		isThirdLogin = true;
		LOGINTYPE = 3;
		// 设置新浪SSO handler
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.doOauthVerify(LoginActivity.this, SHARE_MEDIA.SINA,
				new LoginUMAuthListener());
	}

	/**
	 * Created on the main thread, so its messages run on the UI thread; autoClose posts to it from
	 * a background thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// msg.obj carries the response body, which loginSuccess parses as JSON.
				loginSuccess((String) msg.obj);
				break;
			case 1:
				cyberGoUtil.startProgressDialog("");
				break;
			case 2:
				cyberGoUtil.stopProgressDialog();
				break;
			case 6:
				cyberGoUtil.stopProgressDialog();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.sy_login_activity_request_faild),
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shared callback for all three providers; only a completed authorization contacts the server.
	 */
	private final class LoginUMAuthListener implements SocializeListeners.UMAuthListener {
		@Override
		public void onCancel(SHARE_MEDIA arg0) {
			// With isThirdLogin cleared, the next onResume skips the progress dialog, and
			// isWeChatBack suppresses the timed dismissal for the rest of this activity's life.
			isThirdLogin = false;
			isWeChatBack = true;
		}

		@Override
		public void onComplete(Bundle bundle, SHARE_MEDIA arg1) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("type", "loginThird");
			// The server receives LOGINTYPE as platform and the provider's openid as platform_id;
			// a WeChat login, for example, posts platform=2.
			map.put("platform", String.valueOf(LOGINTYPE));
			map.put("platform_id", bundle.getString("openid"));
			try {
				HttpSendMothod.requestPost(getResources().getString(
						R.string.request_url)
						+ "/CyberGOs/service.do", handler, map);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
		}

		@Override
		public void onStart(SHARE_MEDIA arg0) {
		}

	}

	private void loginSuccess(String jsonStr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			// A non-JSON body or a missing key throws JSONException, which is caught at the end
			// and only printed.
			int code = jsonObject.getInt("code");
			String msg = jsonObject.getString("message");
			if (code == 200) {
				// On success the message field holds a nested JSON object with the user's profile
				// instead of plain text.
				String jsonDetail = jsonObject.getString("message");
				JSONObject object = new JSONObject(jsonDetail);
				CyberGoCanst.account = object.getString("username");
				CyberGoCanst.userId = object.getInt("id");
				// For password logins the typed account replaces the server's username and is
				// remembered; social logins keep the server's username and leave UserAccount
				// untouched.
				if (LOGINTYPE == 0) {
					CyberGoCanst.account = userAccount;
					editor.putString("UserAccount", userAccount);
					editor.putString("UserPassword", "");// 不在本机保存明文密码
				}
				// Each profile field is read with getString, so name, tel, birthday and email must
				// all be present or the exception skips the commit below.
				editor.putInt("UserID", CyberGoCanst.userId);
				editor.putString("nickname", object.getString("name"));
				editor.putString("telStr", object.getString("tel"));
				editor.putString("date", object.getString("birthday"));
				editor.putString("email", object.getString("email"));
				editor.putString("newPassword", "");
				editor.commit();
				handler.sendEmptyMessage(2);
				Intent intent = new Intent(this, MainActivity.class);
				// CLEAR_TOP closes any activities above an existing MainActivity on the back
				// stack; finish() then removes this screen as well.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				// Any other code shows the server's message text and hides the progress dialog.
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				handler.sendEmptyMessage(2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	private boolean validate() {
		boolean flag = false;
		// Checks run in order and stop at the first failure, putting an inline error on that
		// field: empty account, account failing isMobileNO, then empty password. Input is trimmed
		// first, so a password of only spaces counts as empty.
		userAccount = username.getText().toString().trim();
		userPassword = password.getText().toString().trim();
		if (userAccount.equals("")) {
			username.setError(getResources().getString(
					R.string.sy_login_activity_no_phone));
		} else if (!isMobileNO(userAccount)) {
			username.setError(getResources().getString(
					R.string.sy_login_activity_phone_format_false));
		} else if (userPassword.equals("")) {
			password.setError(getResources().getString(
					R.string.sy_login_activity_no_psw));
		} else {
			flag = true;
		}
		return flag;
	}

	public static boolean isMobileNO(String mobiles) {
		/*
		 * 11位手机号：13x、14x、15x（不含154）、17x、18x开头
		 */
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0-9]))\\d{8}$";
		// The pattern is compiled on every call. Example: 13812345678 passes (13, 8, then eight
		// digits), 15412345678 fails because 4 may not follow 15, and a 10-digit number fails
		// because exactly eight digits must follow the prefix.
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back from a provider's app clears the flag and shows the progress dialog; unless
		// a cancel was seen, autoClose hides it after five seconds whether or not the server has
		// answered.
		if(isThirdLogin){
			isThirdLogin = false;
			handler.sendEmptyMessage(1);
			if(!isWeChatBack){
				autoClose();
			}
		}
	}
	
	private void autoClose() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Sleeping on a separate thread keeps the UI responsive; an interrupt only
					// ends the wait early, and message 2 is still posted.
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * @功能描述 : 根据requestCode获取对应的SsoHandler，并调用其authorize，回调
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The SDK's authorization result returns here; the request code picks the registered SSO
		// handler, and results whose code has no handler are ignored.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
