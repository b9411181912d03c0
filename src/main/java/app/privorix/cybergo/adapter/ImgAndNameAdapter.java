/*
 * Shows a list of items as a square image with a name under it, in an adapter for a list or grid.
 * The image comes from a URL through FinalBitmap, or else from a drawable resource id kept as a
 * string. Each image is sized once, when its row is first inflated. Its side is the screen width
 * minus five 10dp gaps, divided by num.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.PublicBean;
import app.privorix.cybergo.util.CyberGoCanst;
import app.privorix.cybergo.util.ScreenUtil;

import com.talrolor.go.jp.R;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ImgAndNameAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PublicBean> list;
    /**
     * resource is the row layout to inflate. num divides the width that is left for images, so it
     * must not be 0, or getView throws ArithmeticException.
     */
    private int resource,num ;
    private Context context;
    private FinalBitmap fb;

    public ImgAndNameAdapter(Context context, List<PublicBean> list, int resource,int num) {
        this.num=num;
        this.list = list;
        this.resource = resource;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        fb= FinalBitmap.create(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    public class Holder {
        public ImageView itemImg;
        public TextView itemName;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        PublicBean bean=list.get(position);
        // Sizing and lookups run only when a new row is inflated. A reused row keeps the holder
        // and the size it already has, so num must not change while the adapter is in use.
        if (null==convertView){
            holder=new Holder();
            convertView=inflater.inflate(resource,null);
            holder.itemImg= (ImageView) convertView.findViewById(R.id.itemImg);
            LinearLayout.LayoutParams itemImageParams = (LinearLayout.LayoutParams) holder.itemImg.getLayoutParams();
            // Worked example: if CyberGoCanst.screenWidth is 1080 and dp2px(10) gives 30, then
            // with num 3 the side is (1080 - 150) / 3 = 310 px. The height uses the same formula,
            // so the image stays square.
            itemImageParams.width=(CyberGoCanst.screenWidth-ScreenUtil.dp2px(10, context)*5)/num;
            itemImageParams.height=(CyberGoCanst.screenWidth-ScreenUtil.dp2px(10, context)*5)/num;
            holder.itemImg.setLayoutParams(itemImageParams);
            // These are raw pixels, not dp, so the inset looks smaller on denser screens.
            holder.itemImg.setPadding(20,20,20,20);
            holder.itemName= (TextView) convertView.findViewById(R.id.itemName);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        // With no URL, imgId must hold a numeric resource id. A value that is not numeric throws
        // NumberFormatException from parseInt.
        if (bean.getImgUrl()==null) {
            holder.itemImg.setImageDrawable(context.getResources().getDrawable(Integer.parseInt(bean.getImgId())));
        }else {
            fb.display(holder.itemImg, bean.getImgUrl());
        }
        holder.itemName.setText(bean.getName());
        return convertView;
    }
}
