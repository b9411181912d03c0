/*
 * Lists messages, each with an icon, a time, a one-line title and a summary of up to three lines.
 * Every row is built in code as a RelativeLayout, with no XML layout. The children are tied
 * together by ids that the layout rules refer to. The Holder is stored in the row's tag, and later
 * binds only set the icon and the texts.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.privorix.cybergo.bean.MessageBean;

import com.talrolor.go.jp.R;

import java.util.List;

public class MessageBoxAdapter extends BaseAdapter {
    private Context context;
    private List<MessageBean> list;
    public class Holder {
        public ImageView messageIcon;
        public RelativeLayout itemRLayout;
        public TextView itemTime;
        public TextView itemTitle;
        public TextView itemContent;
    }
    public MessageBoxAdapter(Context context, List<MessageBean> list) {
        this.list=list;
        this.context=context;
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
        // This Holder is thrown away when the row is reused, because the tag's holder replaces it.
        Holder holder=new Holder();
        MessageBean bean=list.get(position);
        if (convertView==null){
            holder.itemRLayout=new RelativeLayout(context);
            // The row is a direct child of the list, so it needs AbsListView.LayoutParams and not
            // RelativeLayout ones.
            holder.itemRLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
            holder.itemRLayout.setPadding(15,10,15,10);
            convertView=holder.itemRLayout;
            // createItemView must run after itemRLayout is set, because it adds the child views to
            // that layout.
            createItemView(holder);
            convertView.setTag(holder);
        }else {
            holder= (Holder) convertView.getTag();
        }
        holder.messageIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.message_box_icon));
        holder.itemTime.setText(bean.getTime());
        holder.itemTitle.setText(bean.getTitle());
        holder.itemContent.setText(bean.getSummary());
        return convertView;
    }

    private void createItemView(Holder holder){
        holder.messageIcon=new ImageView(context);
        // These ids serve as anchors for the RelativeLayout rules below. LEFT_OF uses 1000,
        // RIGHT_OF uses 1003 and BELOW uses 10001. The title's id is 10001, not 1001, and the
        // rules use the same number, so a change to either must be made to both.
        holder.messageIcon.setId(1003);
        holder.itemTime=new TextView(context);
        holder.itemTime.setId(1000);
        holder.itemTitle=new TextView(context);
        holder.itemTitle.setId(10001);
        holder.itemContent=new TextView(context);
        holder.itemContent.setId(1002);
        // The views are added before their params are read. After addView each child has
        // RelativeLayout.LayoutParams, so the casts below work. Before that, getLayoutParams
        // returns null.
        holder.itemRLayout.addView(holder.messageIcon);
        holder.itemRLayout.addView(holder.itemTime);
        holder.itemRLayout.addView(holder.itemTitle);
        holder.itemRLayout.addView(holder.itemContent);

        RelativeLayout.LayoutParams messageIconParams=(RelativeLayout.LayoutParams)holder.messageIcon.getLayoutParams();
        messageIconParams.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
        messageIconParams.height= RelativeLayout.LayoutParams.WRAP_CONTENT;
        messageIconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.messageIcon.setPadding(8,30,10,8);
        holder.messageIcon.setLayoutParams(messageIconParams);

        RelativeLayout.LayoutParams itemTimeParams=(RelativeLayout.LayoutParams)holder.itemTime.getLayoutParams();
        itemTimeParams.width= RelativeLayout.LayoutParams.WRAP_CONTENT;
        itemTimeParams.height= RelativeLayout.LayoutParams.WRAP_CONTENT;
        itemTimeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        holder.itemTime.setPadding(10,25,0,10);
        holder.itemTime.setTextColor(Color.parseColor("#999999"));
        holder.itemTime.setTextSize(12);
        holder.itemTime.setLayoutParams(itemTimeParams);

        RelativeLayout.LayoutParams itemTitleParams=(RelativeLayout.LayoutParams)holder.itemTitle.getLayoutParams();
        itemTitleParams.width= RelativeLayout.LayoutParams.FILL_PARENT;
        itemTitleParams.height= RelativeLayout.LayoutParams.WRAP_CONTENT;
        itemTitleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The title sits between the icon on the left and the time on the right. A long title is
        // cut to one line and does not run under the time.
        itemTitleParams.addRule(RelativeLayout.LEFT_OF,1000);
        itemTitleParams.addRule(RelativeLayout.RIGHT_OF,1003);
        holder.itemTitle.setTextColor(Color.parseColor("#999999"));
        holder.itemTitle.setPadding(15,25,0,0);
        holder.itemTitle.setTextSize(16);
        holder.itemTitle.setMaxLines(1);
        holder.itemTitle.setLayoutParams(itemTitleParams);

        RelativeLayout.LayoutParams itemContentParams=(RelativeLayout.LayoutParams)holder.itemContent.getLayoutParams();
        itemContentParams.width= RelativeLayout.LayoutParams.FILL_PARENT;
        itemContentParams.height= RelativeLayout.LayoutParams.WRAP_CONTENT;
        // The summary starts under the title and to the right of the icon. Since it has no LEFT_OF
        // rule, it can use the full width out to the right edge.
        itemContentParams.addRule(RelativeLayout.BELOW,10001);
        itemContentParams.addRule(RelativeLayout.RIGHT_OF,1003);
        holder.itemContent.setPadding(15,10,0,20);
        holder.itemContent.setTextSize(16);
        holder.itemContent.setMaxLines(3);
        holder.itemContent.setEllipsize(TextUtils.TruncateAt.END);
        holder.itemContent.setLayoutParams(itemContentParams);

    }
}
