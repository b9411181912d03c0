/*
 * Shows a user's cards, each with a back image and, when there is one, a barcode image, both
 * loaded by URL through FinalBitmap. A bean whose id is -1 is a special row that shows only its
 * card name in the hava_card text view. Rows are inflated once and then reused through a Holder
 * kept in the view tag.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.bean.MyCardBean;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyCardAdapter extends BaseAdapter {
    private List<MyCardBean> list =new ArrayList<MyCardBean>();
    private LayoutInflater inflater;
    private int resource;
    private  FinalBitmap finalBitmap;

    public MyCardAdapter(Context context, List<MyCardBean> list, int resource) {
        this.resource = resource;
        finalBitmap = FinalBitmap.create(context.getApplicationContext());
        this.list = list;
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
        MyCardBean card=list.get(position);
        if (null==convertView){
            holder=new Holder();
            convertView=inflater.inflate(resource,null);
            holder.imageView= (ImageView) convertView.findViewById(R.id.imageview);
            holder.cardCode= (ImageView) convertView.findViewById(R.id.card_code);
            holder.havaCard= (TextView) convertView.findViewById(R.id.hava_card);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }

        // The -1 row loads no images and only shows the card name as text.
        if (card.getId()==-1){
            holder.havaCard.setVisibility(View.VISIBLE);
            holder.havaCard.setText(card.getCardName());
        }else {
            // The barcode view is made visible before its image is known. If the barcode is empty
            // it is hidden again, so a reused row shows no other card's barcode.
            holder.cardCode.setVisibility(View.VISIBLE);
            finalBitmap.display(holder.imageView, card.getCardImgBack());
            // An empty barcode string means the card has no barcode to show.
            if (!card.getCardImgBarcode().equals("")) {
                finalBitmap.display(holder.cardCode, card.getCardImgBarcode());
            } else {
                holder.cardCode.setVisibility(View.GONE);
            }
        }


        return convertView;
    }

    private static class Holder {
        public ImageView imageView;
        public ImageView cardCode;
        public TextView havaCard;
    }
}
