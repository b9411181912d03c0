/*
 * Lists cards, each with an image, a name and some info, and shows a button only for cards whose
 * discount type is "3". Tapping that button opens the login screen when no user is signed in, and
 * otherwise opens the reserve screen for the shop whose id was passed in. Views are inflated once
 * per row and then reused through a Holder kept in the view tag.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.privorix.cybergo.activity.LoginActivity;
import app.privorix.cybergo.activity.ReserveActivity;
import app.privorix.cybergo.bean.MyCardBean;
import app.privorix.cybergo.util.CyberGoCanst;

import com.talrolor.go.jp.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class InfoCardAdapter extends BaseAdapter {
    private List<MyCardBean> list =new ArrayList<MyCardBean>();
    private LayoutInflater inflater;
    private Context context;
    private int resource;
    /**
     * This stays null when the three-argument constructor is used. In that case ReserveActivity
     * gets a null "id" extra.
     */
    private String shopId;
    private  FinalBitmap finalBitmap;

    public InfoCardAdapter(Context context, List<MyCardBean> list, int resource) {
        this.context = context;
        this.resource = resource;
        this.list = list;
        finalBitmap = FinalBitmap.create(context.getApplicationContext());
        this.inflater = LayoutInflater.from(context);
    }

    public InfoCardAdapter(Context context, List<MyCardBean> list, int resource,String shopId) {
        this.context = context;
        this.resource = resource;
        this.list = list;
        this.shopId=shopId;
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
        MyCardBean myCardBean=list.get(position);
        if (null==convertView){
            holder=new Holder();
            convertView=inflater.inflate(resource,null);
            holder.card_image= (ImageView) convertView.findViewById(R.id.card_image);
            holder.card_name= (TextView) convertView.findViewById(R.id.card_name);
            holder.card_info= (TextView) convertView.findViewById(R.id.card_info);
            holder.food_to_pay= (ImageView) convertView.findViewById(R.id.food_to_pay);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        finalBitmap.display(holder.card_image, myCardBean.getImageUrl());
        // Checking for null first keeps a missing discount type from throwing. In that case the
        // button is hidden.
        if (myCardBean.getDiscount_type()!=null&&myCardBean.getDiscount_type().equals("3")){
            holder.food_to_pay.setVisibility(View.VISIBLE);
        }else {
            // The button is set back to GONE on every bind, because a reused row may still show it
            // from an earlier card.
            holder.food_to_pay.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a reused button never keeps a listener made
        // for another position.
        holder.food_to_pay.setOnClickListener(new FoodToPay(position));
        holder.card_name.setText(myCardBean.getCardName());
        holder.card_info.setText(myCardBean.getCardInfo());
        return convertView;
    }
    public class FoodToPay implements View.OnClickListener{
        int position;
        public FoodToPay(int position){
           this.position=position;
        }
        @Override
        public void onClick(View view) {
            Intent intent;
            // A userId of 0 counts as not signed in, so the user goes to LoginActivity and no shop
            // id is passed.
            if (CyberGoCanst.userId==0){
                intent=new Intent(context,LoginActivity.class);
            }else {
                intent = new Intent(context, ReserveActivity.class);
                intent.putExtra("id", shopId);
            }
            context.startActivity(intent);
        }
    }

    private static class Holder {
        public ImageView food_to_pay;
        public TextView card_name;
        public TextView card_info;
        public ImageView card_image;
    }
}
