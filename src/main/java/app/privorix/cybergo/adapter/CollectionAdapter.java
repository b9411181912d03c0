/*
 * Shows a flat list of saved items (MyCollection) and lets the user remove one. A bean with id -1
 * is drawn as a message row with only its info text. Other rows show the image, name and info, and
 * the bean's edit flag switches between the plain name and the name-plus-delete view. Tapping
 * delete stores the position in pos and opens a confirm dialog. Confirming keeps that item in
 * delBean and asks CollectionPraise to cancel it with the handler; on message 18 the handler
 * removes delBean, shows a toast and redraws.
 */
package app.privorix.cybergo.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.MyCollection;
import app.privorix.cybergo.util.CollectionPraise;
import app.privorix.cybergo.util.ToastUtil;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * Lint's HandlerLeak check is silenced for the anonymous Handler field, which keeps a reference to
 * this adapter.
 */
@SuppressLint("HandlerLeak")
public class CollectionAdapter extends BaseAdapter {
	/**
	 * The caller's own list is held, so the removal in the handler changes the caller's list as
	 * well.
	 */
	private List<MyCollection> list;
	/**
	 * Layout resource inflated for every new row.
	 */
	private int resourceId;
	private Context context;
	private LayoutInflater inflater ;
	private FinalBitmap finalBitmap;
	private CollectionPraise collectionPraise ;
	/**
	 * Position of the row whose delete was tapped last. It is read by the confirm button. A later
	 * tap replaces it.
	 */
	private int pos ;
	/** 已确认删除、等待回复的那一项 */
	private MyCollection delBean ;
	
	public CollectionAdapter(Context context, List<MyCollection> list,
			int resourceId) {
		collectionPraise = new CollectionPraise(context) ;
		this.context = context;
		this.list = list;
		this.resourceId = resourceId;
		this.finalBitmap = FinalBitmap.create(context.getApplicationContext());
		inflater = LayoutInflater.from(context) ;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final MyCollection bean = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(resourceId, null);
			holder = new ViewHolder();
			holder.havecollection = (TextView) convertView.findViewById(R.id.have_collection);
			holder.imageview = (ImageView) convertView.findViewById(R.id.collection_img);
			holder.info = (TextView) convertView.findViewById(R.id.collection_info);
			holder.name = (TextView) convertView.findViewById(R.id.collection_name);
			holder.collection_changname = (TextView) convertView.findViewById(R.id.collection_changname);
			holder.colleDeletelayout = (LinearLayout) convertView.findViewById(R.id.colleDeletelayout);
			holder.colleDeleteImage = (ImageView) convertView.findViewById(R.id.colleDeleteImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Id -1 marks a message row: the delete strip is hidden and the text view shows the bean's
		// info instead of item details.
		if(bean.getId() == -1){
			holder.colleDeletelayout.setVisibility(View.GONE);
			holder.havecollection.setVisibility(View.VISIBLE);
			holder.havecollection.setText(bean.getInfo());
		}else{
			finalBitmap.display(holder.imageview, bean.getImageUrl());
			holder.havecollection.setVisibility(View.GONE);
			holder.info.setText(bean.getInfo());
			holder.name.setText(bean.getName());
			holder.collection_changname.setText(bean.getName());
			// position is final, so each listener records the row it was bound for when it sets
			// pos.
			holder.colleDeleteImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pos = position ;
					dialog() ;
				}
			});
			
			// The edit state lives on each bean, so rows can differ; both branches set all three
			// views so recycled rows are reset.
			if(list.get(position).isEdit()){
				holder.collection_changname.setVisibility(View.VISIBLE);
				holder.colleDeletelayout.setVisibility(View.VISIBLE);
				holder.name.setVisibility(View.GONE);
			}else{
				holder.colleDeletelayout.setVisibility(View.GONE);
				holder.collection_changname.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
			}
			finalBitmap.display(holder.imageview, bean.getImageUrl());
		}
		return convertView;
	}
	
	private final class ViewHolder {
		public TextView havecollection;
		public ImageView imageview;
		public TextView info;
		public TextView name;
		public TextView collection_changname;
		public LinearLayout colleDeletelayout;
		public ImageView colleDeleteImage;
	}
	
	/**
	 * The confirm button reads pos when it is pressed, not when the dialog opened.
	 */
	private void  dialog(){
		View dialog_layout = inflater.inflate(R.layout.colledelpopupwindow, null) ;
		AlertDialog.Builder builder = new Builder(context) ;
		builder.setView(dialog_layout) ; 
		final Dialog dialog = builder.create() ;
		TextView delSuer = (TextView) dialog_layout.findViewById(R.id.queding) ;
		TextView delNo = (TextView) dialog_layout.findViewById(R.id.quxiao) ;
	    delSuer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The bean itself is kept so the handler can remove it by identity even if
				// positions change before the reply arrives.
				delBean = list.get(pos) ;
				// Type and thing id are sent as strings; the result comes back to handler as a
				// message.
				collectionPraise.cancelCollection(String.valueOf(list.get(pos).getType()), String.valueOf(list.get(pos).getThingId()), handler) ;
				dialog.dismiss() ;
			}
		});
	    delNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss() ;
			}
		});
		dialog.show(); 
	}
	
	 /**
	  * A no-argument Handler binds to the Looper of the thread that builds the adapter, so
	  * handleMessage changes the list on that thread.
	  */
	 Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// collection cancelled
				case 18:
					// The item removed is the one confirmed when the request was sent.
					list.remove(delBean) ;
					ToastUtil.show(context, context.getString(R.string.sy_delete_ok));
					notifyDataSetChanged() ;
					break;
				default:
					break;
				}
			}
		};
}
