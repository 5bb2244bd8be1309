/*
 * Binds a list of event records to RecyclerView rows. Each row shows a caption picked by the
 * record's event type and a bitmap decoded from the record's painted photo path. Each thumbnail
 * also gets tap and long-press listeners that receive this adapter and the record. Those listeners
 * cast the adapter's context to EventBrowser, so the context passed in must be that activity.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.EventRecord;

import info.obberex.icamera.R;

import java.util.LinkedList;
import java.util.List;

public final class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventViewHolder> {
    public final Context context;
    public final List<EventRecord> events;

    public EventAdapter(Context context, LinkedList<EventRecord> events) {
        this.context = context;
        this.events = events;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so the view shows no rows instead of failing.
        return events == null ? 0 : events.size();
    }

    @Override
    public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 使用布局文件加载每个项的视图
        View view = LayoutInflater.from(context).inflate(R.layout.item_event, parent, false);
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventViewHolder holder, int position) {
        EventRecord record = events.get(position);
        int eventType = record.eventType;
        // 事件类型从 10000 开始编号
        String[] tips = {"有人进入画面", "画面中有人跌倒",
                "写作业姿势不健康",
                "画面中疑似有人打架",
                "画面中有人穿着短裤",
                "画面中有人穿着裙子",
                "画面中出现大型犬",
                "画面中出现烟雾或者火焰",
                "发现疑似针孔摄像头"};
        // Types map to tips by offset, so 10000 gives the first tip and 10002 gives the third. Any
        // type below 10000 or above 10008 falls outside the nine-entry array and throws
        // ArrayIndexOutOfBoundsException.
        holder.caption.setText(tips[eventType - 10000] + "\n");
        // 创建 BitmapFactory.Options 对象
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds false, the whole image is decoded at full size, not only its
        // dimensions.
        options.inJustDecodeBounds = false;
        // 解码图片文件
        Bitmap bitmap = BitmapFactory.decodeFile(record.photoPainted, options);
        // If the file is missing or can't be decoded, decodeFile returns null and the thumbnail is
        // cleared.
        holder.thumbnail.setImageBitmap(bitmap);
        holder.thumbnail.setOnClickListener(new EventPlayClickListener(this, record));
        // 为项设置长按事件监听器
        holder.thumbnail.setOnLongClickListener(new EventLongClickListener(this, record));
    }

    /**
     * Holds the row's thumbnail and caption views, which are looked up once when the row is
     * inflated and reused on every rebind.
     */
    public final class EventViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final TextView caption;

        public EventViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.item_media_img);
            caption = view.findViewById(R.id.item_media_txt);
        }
    }
}
