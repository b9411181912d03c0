package app.privorix.cybergo.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.privorix.cybergo.net.HttpRequest;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.JsonUtil;

import com.talrolor.go.jp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 版本更新：创建时在后台检查是否有新版本（设置CyberGoCanst.isUpdate），
 * checkUpdate()检查后提示更新，下载安装包并交给系统安装。
 */
public class UpdateManager {

	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载结束
	private static final int DOWNLOAD_FINISH = 2;
	// 下载失败
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	// 服务器上的版本信息
	private int serverVersionCode = 0;
	private String apkUrl = "";
	private String desc = "";
	// 安装包保存路径
	private File apkFile;
	// 下载进度
	private int progress;
	// 是否取消下载
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
		// 后台检查，不显示界面
		requestVersion(false);
	}

	/**
	 * 检查软件更新
	 */
	public void checkUpdate() {
		requestVersion(true);
	}

	/**
	 * 向服务器取最新版本；show为true时提示结果
	 */
	private void requestVersion(final boolean show) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("platform", "1");
		HttpRequest.httpPost(new HttpRequest.Result() {

			@Override
			public void successResult(String objStr) {
				JSONObject object = JsonUtil.str2Json(objStr);
				if (JsonUtil.json2Int(object, "code") != 200) {
					if (show) {
						Toast.makeText(mContext, "检查更新失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				JSONObject message = JsonUtil.str2Json(JsonUtil.json2Str(object, "message"));
				serverVersionCode = JsonUtil.json2Int(message, "version_code");
				apkUrl = JsonUtil.json2Str(message, "apk_url");
				desc = JsonUtil.json2Str(message, "desc");
				boolean isUpdate = serverVersionCode > getVersionCode();
				CyberGoCanst.isUpdate = isUpdate;
				if (show) {
					if (isUpdate) {
						showNoticeDialog();
					} else {
						Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void failResult(String objStr) {
				if (show) {
					Toast.makeText(mContext, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void loadResult(String objStr) {
			}
		}, mContext.getString(R.string.request_url) + "/service!getVersion.do", params);
	}

	/**
	 * 当前软件的版本号
	 */
	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 标签页里的Activity用父Activity显示对话框
	 */
	private Context dialogContext() {
		if (mContext instanceof Activity && ((Activity) mContext).getParent() != null) {
			return ((Activity) mContext).getParent();
		}
		return mContext;
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext());
		builder.setTitle(R.string.soft_update_title);
		String info = mContext.getString(R.string.soft_update_info);
		if (!desc.equals("")) {
			info = info + "\n" + desc;
		}
		builder.setMessage(info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示下载对话框
	 */
	private void showDownloadDialog() {
		Context context = dialogContext();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		// 取消更新
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
			}
		});
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * 在子线程里下载安装包
	 */
	private void downloadApk() {
		cancelUpdate = false;
		progress = 0;
		// 相对路径加上服务器地址
		final String url = apkUrl.startsWith("http") ? apkUrl
				: mContext.getString(R.string.request_url) + apkUrl;
		File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		apkFile = new File(dir, "CyberGo_" + serverVersionCode + ".apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(20000);
					conn.connect();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						conn.disconnect();
						mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
						return;
					}
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					apkFile.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(apkFile);
					int count = 0;
					byte[] buf = new byte[4096];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							progress = (int) (((float) count / length) * 100);
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
					}
					fos.close();
					is.close();
					conn.disconnect();
					if (cancelUpdate) {
						apkFile.delete();
					} else {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}.start();
	}

	/**
	 * 交给系统安装
	 */
	private void installApk() {
		if (!apkFile.exists()) {
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
