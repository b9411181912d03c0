/*
 * Binds order rows to a list layout and handles the action buttons on each order. An order spans
 * one or more consecutive rows. A row with an address shows the order number and status, and a row
 * with a non-null order price shows the total and the buttons. A click finds the order's first
 * row, then either starts payment through the Alipay PayTask on a worker thread or asks for
 * confirmation and calls changeOrderStatus. Results come back to mHandler, which writes the shared
 * tui status into the rows held in ids and listId and refreshes the list.
 */
package app.privorix.cybergo.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privorix.cybergo.bean.MyOrderBean;
import app.privorix.cybergo.pay.PayResult;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.CyberGoUtil;
import app.privorix.cybergo.util.PayUtil;
import app.privorix.cybergo.util.TextUtil;

import com.alipay.sdk.app.PayTask;
import com.talrolor.go.jp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("HandlerLeak")
public class MyOrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<MyOrderBean> list;
	private int resourceId;
	private Context context;
	private CollectionPraise collectionPraise;
	private CyberGoUtil cyberGoUtil;
	/**
	 * Position of the row whose button was last clicked. It stays -1 until a click, and mHandler
	 * writes the new status into this row.
	 */
	public int ids = -1;
	/**
	 * Status code sent to changeOrderStatus and later written into the rows by mHandler. It is set
	 * on every click, before the dialog or payment starts.
	 */
	String tui = "";
	private PayUtil payUtil = new PayUtil();
	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Creates the image loader from the application context, and creates the helpers that the
	 * button actions use.
	 */
	public MyOrderAdapter(Context context, List<MyOrderBean> list, int resourceId, Handler handler) {
		finalBitmap = FinalBitmap.create(context.getApplicationContext());
		this.list = list;
		this.context = context;
		this.cyberGoUtil = new CyberGoUtil(context);
		this.collectionPraise = new CollectionPraise(context);
		this.resourceId = resourceId;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		MyOrderBean ob = list.get(position);
		// Child views are inflated and looked up only for a new row; recycled rows reuse the
		// ViewHolder stored as the view's tag.
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.goods_image = (ImageView) convertView.findViewById(R.id.order_img);
			holder.goods_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.order_price = (TextView) convertView.findViewById(R.id.order_price);
			holder.order_no = (TextView) convertView.findViewById(R.id.order_no);
			holder.order_status = (TextView) convertView.findViewById(R.id.order_status);
			holder.line = (TextView) convertView.findViewById(R.id.line);
			holder.order_payment = (TextView) convertView.findViewById(R.id.order_payment);
			holder.order_delete = (TextView) convertView.findViewById(R.id.order_delete);
			holder.goods_price = (TextView) convertView.findViewById(R.id.goods_price);
			holder.goods_num = (TextView) convertView.findViewById(R.id.goods_num);
			holder.num_wifi = (TextView) convertView.findViewById(R.id.num_wifi);
			holder.days_time = (TextView) convertView.findViewById(R.id.days_time);
			holder.order_number_line = (RelativeLayout) convertView.findViewById(R.id.order_number_line);
			holder.order_play = (RelativeLayout) convertView.findViewById(R.id.order_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Tags are refreshed on every bind because a recycled view may still carry the status of
		// another order.
		holder.order_payment.setTag(ob.getStatus());
		holder.order_delete.setTag(ob.getStatus());

		// Rows without an address continue the previous order, so the order number line and status
		// are hidden.
		if (ob.getAddress() == null) {
			holder.order_number_line.setVisibility(View.GONE);
			holder.order_status.setVisibility(View.GONE);
			holder.order_no.setVisibility(View.GONE);
		} else {
			holder.order_number_line.setVisibility(View.VISIBLE);
			holder.order_status.setVisibility(View.VISIBLE);
			holder.order_no.setVisibility(View.VISIBLE);
			holder.order_no.setText(context.getString(R.string.sy_orderCode).toString() + ob.getOrder_no());
			// Status must be a numeric string here, or parseInt throws.
			holder.order_status.setText(getStatus(Integer.parseInt(ob.getStatus())));
		}

		if (ob.getWifiDays() != null) {
			holder.days_time.setText(ob.getWifiDays());
			holder.num_wifi.setText(ob.getGoodsNum());
		} else {
			holder.days_time.setText("");
			holder.num_wifi.setText("");
		}

		finalBitmap.display(holder.goods_image, ob.getOrder_img());
		holder.goods_name.setText(ob.getOrder_name());
		// The price line and action area start hidden, and only the row that carries the order
		// total shows them again below.
		holder.line.setVisibility(View.GONE);
		holder.order_price.setVisibility(View.GONE);
		holder.order_play.setVisibility(View.GONE);

		if (ob.getGoodPrice() != null) {
			holder.goods_price.setText(Html.fromHtml(TextUtil.getPrice(ob.getGoodPrice())));
			holder.goods_num.setText("+" + ob.getGoodsNum());
		} else {
			holder.goods_price.setText("");
			holder.goods_num.setText("");
		}

		// Only a row with an order price, the last row of its order, gets action buttons.
		// Listeners are replaced on each bind, so a recycled row does not keep another row's
		// position.
		if (ob.getOrder_price() != null) {
			holder.order_payment.setVisibility(View.VISIBLE);
			holder.order_delete.setVisibility(View.VISIBLE);
			// Status 3 with order type 2 shows only the back-money button, with flag 1. Order type
			// must be non-null whenever status is set, because equals is called on it.
			if (ob.getStatus() != null && ob.getOrderType().equals("2") && ob.getStatus().equals("3")) {
				holder.order_payment.setOnClickListener(new PaymentOnClick(position, 1));
				holder.order_payment.setText(context.getString(R.string.sy_backMoney).toString());
				holder.order_payment.setVisibility(View.VISIBLE);
				holder.order_delete.setVisibility(View.GONE);
			} else {
				// Status 1 shows pay (flag 2) and cancel (flag 4).
				if (ob.getStatus() != null && ob.getStatus().equals("1")) {
					holder.order_payment.setOnClickListener(new PaymentOnClick(position, 2));
					holder.order_delete.setOnClickListener(new PaymentOnClick(position, 4));
					holder.order_payment.setText(context.getString(R.string.sy_pay).toString());
					holder.order_delete.setText(context.getString(R.string.sy_cancel).toString());
					holder.order_payment.setVisibility(View.VISIBLE);
					holder.order_delete.setVisibility(View.VISIBLE);
				} else {
					// Status 2 on any order type except 3 shows only cancel.
					if (ob.getStatus() != null && ob.getStatus().equals("2") && !ob.getOrderType().equals("3")) {
						holder.order_delete.setOnClickListener(new PaymentOnClick(position, 4));
						holder.order_delete.setText(context.getString(R.string.sy_cancel).toString());
						holder.order_delete.setVisibility(View.VISIBLE);
						holder.order_payment.setVisibility(View.GONE);
					} else {
						// Every other case hides cancel and makes pay INVISIBLE, so pay still
						// holds its place in the layout but cannot be clicked.
						holder.order_delete.setVisibility(View.GONE);
						holder.order_payment.setVisibility(View.INVISIBLE);
					}
				}
			}
			holder.line.setVisibility(View.VISIBLE);
			holder.order_play.setVisibility(View.VISIBLE);
			holder.order_price.setVisibility(View.VISIBLE);
			holder.order_price.setText(Html.fromHtml(context.getString(R.string.sy_total_amount).toString()
					+ TextUtil.getPrice(ob.getOrder_price())));
		} else {
			holder.order_delete.setVisibility(View.GONE);
			holder.order_payment.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public class PaymentOnClick implements View.OnClickListener {
		private int position;
		private int falg;

		public PaymentOnClick(int position, int falg) {
			this.position = position;
			this.falg = falg;
		}

		@Override
		public void onClick(View arg0) {

			// 本订单的第一行（订单号、状态）：从点击的最后一行往前，到上一个订单的最后一行为止
			listId = position;
			// Example: rows 3 and 4 form one order and row 2 ends the previous one. A click on row
			// 4 moves to row 3, then stops because row 2 has a price, so listId is 3. On row 0 the
			// loop never runs.
			while (listId > 0 && list.get(listId - 1).getOrder_price() == null) {
				listId--;
			}

			// Default status 2 stays in tui on the payment path, so after the follow-up
			// changeOrderStatus with 2, mHandler writes 2 into the rows.
			tui = "2";
			ids = position;
			// Flag 1 asks for confirmation and then requests status 5; flag 4 does the same with
			// status 4.
			if (falg == 1) {
				tui = "5";
				showAlertDialog(list.get(listId).getOrder_no(), context.getString(R.string.sy_reminder_1).toString());
			} else if (falg == 2) {
				// pay receives the clicked position, not listId, and stores that position into
				// listId itself.
				pay(list.get(listId).getOrder_no(), position);
			} else if (falg == 4) {
				tui = "4";
				showAlertDialog(list.get(listId).getOrder_no(), context.getString(R.string.sy_reminder_2).toString());
			}
		}
	}

	private final class ViewHolder {
		public ImageView goods_image;
		public TextView goods_name;
		public TextView order_price;
		public TextView order_status;
		public TextView order_no;
		public TextView line;
		public TextView goods_price;
		public TextView goods_num;
		public TextView order_payment;
		public TextView order_delete;
		public TextView num_wifi;
		public TextView days_time;
		public RelativeLayout order_play;
		public RelativeLayout order_number_line;
	};

	/**
	 * Maps status codes 0 to 6 to localized labels; any other value gives an empty string.
	 */
	public String getStatus(int status) {
		String statusStr = "";
		switch (status) {
		case 0:
			statusStr = context.getString(R.string.sy_complete).toString();
			break;
		case 1:
			statusStr = context.getString(R.string.sy_obligation).toString();
			break;
		case 2:
			statusStr = context.getString(R.string.sy_paid).toString();
			break;
		case 3:
			statusStr = context.getString(R.string.sy_shipped).toString();
			break;
		case 4:
			statusStr = context.getString(R.string.sy_canc).toString();
			break;
		case 5:
			statusStr = context.getString(R.string.sy_refund_on).toString();
			break;
		case 6:
			statusStr = context.getString(R.string.sy_refund_ok).toString();
			break;
		}
		return statusStr;
	}

	/**
	 * Only the positive button sends the request, using tui as it stands when pressed, with
	 * mHandler as the reply target. The negative button just closes the dialog.
	 */
	@SuppressLint("NewApi")
	private void showAlertDialog(final String num, String message) {
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton(context.getString(R.string.sy_sure).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						collectionPraise.changeOrderStatus(num, tui, mHandler);
					}
				}).setNegativeButton(context.getString(R.string.sy_cancel).toString(), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
					}
				}).create().show();
	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the adapter.
	 * Both payment results and status replies arrive here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// Only result status 9000 counts as success and requests status 2 for order_no.
				// 8000 shows the confirm-results message, and anything else shows the failure
				// message.
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(context, context.getString(R.string.sy_payment_success).toString(), Toast.LENGTH_SHORT).show();
					collectionPraise.changeOrderStatus(order_no, "2", mHandler);
				} else {
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(context, context.getString(R.string.sy_confirm_results).toString(), Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(context, context.getString(R.string.sy_payment_faild).toString(), Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			// Copies tui into both the clicked row and the row in listId, so the header status and
			// the buttons on the last row change together. It then closes the progress dialog.
			case 23:
				Log.e("ids", String.valueOf(ids));
				Log.e("listId", String.valueOf(listId));
				list.get(ids).setStatus(tui);
				notifyDataSetChanged();
				list.get(listId).setStatus(tui);
				notifyDataSetChanged();
				cyberGoUtil.stopProgressDialog();
				break;
			}
		}
	};
	/**
	 * Order number of the payment in progress, read by mHandler on success. listId is the row that
	 * mHandler updates together with ids.
	 */
	String order_no = "";
	int listId = 0;

	/**
	 * Builds the signed order string from the row's name, info and price. It pays on a new thread
	 * because PayTask.pay blocks until the user finishes. Context must be an Activity for the
	 * PayTask cast.
	 */
	public void pay(String no, int id) {
		order_no = no;
		listId = id;
		MyOrderBean md = list.get(id);
		String orderInfo = payUtil.getOrderInfo(md.getOrder_name(), md.getGoodInfo(), md.getOrder_price(), order_no);
		String sign = payUtil.sign(orderInfo);
		try {
			// Java always supports UTF-8, so the catch is not reached in practice. The signature
			// is encoded because it is placed inside the query-style pay string.
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Example: orderInfo a=1 and signature s give a=1&sign="s"& followed by the sign type
		// fragment.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + payUtil.getSignType();
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask((Activity) context);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// The result string goes to mHandler so that toasts and views are touched on the
				// adapter's thread, not on the worker thread.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Loads order images into each row's ImageView by URL. It is created in the constructor,
	 * before any row is bound.
	 */
	private FinalBitmap finalBitmap;

	public class Position {
		private int cPosition;
		private int pPosition;

		public int getpPosition() {
			return pPosition;
		}

		public void setpPosition(int pPosition) {
			this.pPosition = pPosition;
		}

		public int getcPosition() {
			return cPosition;
		}

		public void setcPosition(int cPosition) {
			this.cPosition = cPosition;
		}
	}
}
