/*
 * Lists messages in rows that show an unread marker, time, title and summary, plus a thumbnail and
 * an action-button label chosen by the message's numeric code. markRead writes status values into
 * the shared list and refreshes. getView reads status back and shows the marker only for "0", so a
 * row set to "1" hides it on the next draw.
 */
package telvaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import jy.telvaro.R;
import jy.telvaro.net.xmltools.XmlData;
import jy.telvaro.tools.ImageUtils2;

public class MessageListAdapter extends BaseAdapter {
    /**
     * The caller's list, held without a copy, so addItems and markRead change it for the caller
     * too.
     */
    private List<XmlData> items;
    private Context context;

    public MessageListAdapter(Context context, List<XmlData> items) {
        this.context = context;
        this.items = items;
    }

    public XmlData getData(int position) {
        return items.get(position);
    }

    public void addItems(List<XmlData> use) {
        this.items.addAll(use);
        this.notifyDataSetChanged();
    }

    /**
     * -1 marks every item; any other value marks one. For example, markRead(2) sets item 2's
     * status to "1", and after the refresh that row's marker is GONE.
     */
    public void markRead(int position) {
        if (position != -1) {
            items.get(position).setValue("status", "1");
        } else {
            for (XmlData data: items) {
                data.setValue("status", "1");
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getData(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        MessageViewHolder holder;
        // Only new rows inflate and cache their six views; recycled rows fetch the holder from the
        // tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.msglist_item, null);
            holder = new MessageViewHolder();
            holder.titleText = (TextView)view.findViewById(R.id.message_title);
            holder.timeText = (TextView)view.findViewById(R.id.message_time);
            holder.imageView = (SimpleDraweeView)view.findViewById(R.id.message_image);
            holder.contentText = (TextView)view.findViewById(R.id.message_content);
            holder.flagText = (TextView)view.findViewById(R.id.message_flag);
            holder.buttonText = (TextView)view.findViewById(R.id.message_button);
            view.setTag(holder);
        } else {
            holder = (MessageViewHolder)view.getTag();
        }

        XmlData msg = items.get(i);
        // Visibility is set in both branches because a recycled row may still show the previous
        // message's marker.
        if ("0".equals(msg.getValue("status"))) {
            holder.flagText.setVisibility(View.VISIBLE);
        } else {
            holder.flagText.setVisibility(View.GONE);
        }

        holder.timeText.setText(msg.getValue("createTime"));
        holder.titleText.setText(msg.getValue("title"));

        String imgUrl = msg.getValue("messageImg");
        String content = msg.getValue("messageListInfo");
        int msgCode = Integer.valueOf(msg.getValue("messageCode"));
        holder.contentText.setText(content);

        // Codes are grouped by hundreds from 2100 to 2599, and only 2200–2299 shows the image,
        // loading a 200×200 thumbnail built from messageImg. For example, 2250 shows the image
        // with more_information_more, while 2150 and 2550 both hide it and use more_information.
        if (msgCode >= 2100 && msgCode <= 2199) {
        	//no image
            holder.imageView.setVisibility(View.GONE);
            holder.buttonText.setText(R.string.more_information);
        } else if (msgCode >= 2200 && msgCode <= 2299) {
        	//with image
            holder.imageView.setVisibility(View.VISIBLE);
            holder.imageView.setImageURI(ImageUtils2.buildThumbnailUrl(imgUrl, 200, 200));
            holder.buttonText.setText(R.string.more_information_more);
        } else if (msgCode >= 2300 && msgCode <= 2399) {
        	//订单
            holder.imageView.setVisibility(View.GONE);
            holder.buttonText.setText(R.string.manage_order);
        } else if (msgCode >= 2400 && msgCode <= 2499) {
        	//账单
            holder.imageView.setVisibility(View.GONE);
            holder.buttonText.setText(R.string.bill_detail);
        } else if (msgCode >= 2500 && msgCode <= 2599) {
            holder.imageView.setVisibility(View.GONE);
            holder.buttonText.setText(R.string.more_information);
        }
        return view;
    }

    class MessageViewHolder {
        TextView titleText;
        TextView timeText;
        TextView contentText;
        TextView buttonText;
        SimpleDraweeView imageView;
        TextView flagText;
    }
}
