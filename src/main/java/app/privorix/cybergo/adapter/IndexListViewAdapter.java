/*
 * Shows rows that each hold a single banner image, with the image path taken from an IndexBeanN.
 * When a row is first inflated, its image view gets a size from the screen width: a third of the
 * width tall, and the width minus 10dp margins wide. Each bind loads CyberGoCanst.REQUEST_URL plus
 * the bean's image path through FinalBitmap.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.privorix.cybergo.bean.IndexBeanN;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.ScreenUtil;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class IndexListViewAdapter extends BaseAdapter {
    /**
     * This empty list is replaced by the one passed to the constructor. The adapter reads that
     * list directly, so changes to it show after notifyDataSetChanged.
     */
    private List<IndexBeanN> list =new ArrayList<IndexBeanN>();
    private LayoutInflater inflater;
    private Context context;
    private int resource;
    private  FinalBitmap finalBitmap;

    public IndexListViewAdapter(Context context, List<IndexBeanN> list, int resource) {
        this.resource = resource;
        this.list = list;
        this.context = context;
        // The loader is built on the application context, so it does not keep a reference to the
        // activity that owns the list.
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
        IndexBeanN promotion=list.get(position);
        if (null==convertView){
            holder=new Holder();
            convertView=inflater.inflate(resource,null);
            holder.imageView= (ImageView) convertView.findViewById(R.id.imageview);
            // Worked example: with a screen width of 1080 and dp2px(10) = 30, the image is 1080 -
            // 60 = 1020 px wide and 1080 / 3 = 360 px tall.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(CyberGoCanst.screenWidth-ScreenUtil.dp2px(10,context)*2, CyberGoCanst.screenWidth/3);
            // The left margin is 10dp and the right margin is 0. Because the width already leaves
            // out 20dp, about 10dp of space stays free on the right. The top and bottom margins
            // are 5dp each.
            lp.setMargins(ScreenUtil.dp2px(10,context),ScreenUtil.dp2px(5,context),0,ScreenUtil.dp2px(5,context));
            holder.imageView.setLayoutParams(lp);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        // getImg holds a path relative to the server, so it gets REQUEST_URL as a prefix.
        finalBitmap.display(holder.imageView, CyberGoCanst.REQUEST_URL+promotion.getImg());

        return convertView;
    }

    private static class Holder {
        public ImageView imageView;
    }
}
