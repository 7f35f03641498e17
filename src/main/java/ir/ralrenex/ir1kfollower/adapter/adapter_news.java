/*
 * Binds each home page news row: the item's title key goes into the title view, and its image URL
 * is loaded by Glide, center-cropped, into the row's picture; rows get no click handler.
 */
package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.ralrenex.ir1kfollower.R;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.List;

import org.json.JSONObject;

/**
 * A home page news item: its picture and title.
 */
public class adapter_news extends adapter_base<data_pre_list> {

    public adapter_news(List<data_pre_list> data_list, Context context) {
        super(data_list, context, R.layout.item_news);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        JSONObject item = data_list.get(position).item;
        text(holder, R.id.item_title, item.optString("title"));
        // Unlike adapter_cat, the image is loaded with no check that the item has an image key.
        Glide.with(context).load(item.optString("image")).centerCrop().into((ImageView) holder.itemView.findViewById(R.id.item_image));
    }
}
