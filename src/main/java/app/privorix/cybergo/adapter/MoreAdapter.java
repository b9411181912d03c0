/*
 * Shows a list of guide-style entries, each with a full-width image and a name and info text set
 * to two thirds of the screen width. A bean whose id is -1 is a special row: its hava_card text
 * view is shown, and the bean's image URL field is used as that text. All layout params are built
 * once, when a row is inflated. The Holder is kept in the view tag so later binds can reuse it.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.MoreBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MoreAdapter extends BaseAdapter {
    private List<MoreBean> list =new ArrayList<MoreBean>();
    private LayoutInflater inflater;
    private int resource;
    private  FinalBitmap finalBitmap;

    public MoreAdapter(Context context, List<MoreBean> list, int resource) {
        this.resource = resource;
        this.list = list;
        finalBitmap = FinalBitmap.create(context.getApplicationContext());
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        MoreBean card=list.get(position);
        if (null==convertView){
            holder=new Holder();
            convertView=inflater.inflate(resource,null);
            holder.imageView= (ImageView) convertView.findViewById(R.id.imageview);
            holder.raiders_item= (ImageView) convertView.findViewById(R.id.raiders_item);
            // The same params object is given to both image views, so they share one size: the
            // full screen width by a third of it. For example, 1080 by 360.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth, CyberGoCanst.screenWidth/3);
            holder.imageView.setLayoutParams(lp);
            holder.raiders_item.setLayoutParams(lp);
            holder.havaCard= (TextView) convertView.findViewById(R.id.hava_card);
            holder.raiders_name= (TextView) convertView.findViewById(R.id.raiders_name);
            holder.raiders_info= (TextView) convertView.findViewById(R.id.raiders_info);
            // The integer division happens before the multiply. For example, 1000 / 3 * 2 = 333 *
            // 2 = 666, not 667.
            RelativeLayout.LayoutParams lp_raiders_name = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth/3*2, ViewGroup.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lp_raiders_info = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth/3*2, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The BELOW rule uses the id that the inflated layout gave raiders_name, so that view
            // must have an id for the info text to sit under it.
            lp_raiders_info.addRule(RelativeLayout.BELOW,holder.raiders_name.getId());
            holder.raiders_name.setLayoutParams(lp_raiders_name);
            holder.raiders_info.setLayoutParams(lp_raiders_info);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }

        // For the -1 row, getImageUrl supplies the text that is shown, not an image address. No
        // image is loaded.
        if (card.getId()==-1){
            holder.havaCard.setVisibility(View.VISIBLE);
            holder.havaCard.setText(card.getImageUrl());
        }else {
                holder.raiders_name.setText(card.getTitle());
                holder.raiders_info.setText(card.getInfo());
            finalBitmap.display(holder.imageView, card.getImageUrl());
        }


        return convertView;
    }

    private static class Holder {
        public ImageView imageView;
        public ImageView raiders_item;
        public TextView havaCard;
        public TextView raiders_name;
        public TextView raiders_info;
    }
}
