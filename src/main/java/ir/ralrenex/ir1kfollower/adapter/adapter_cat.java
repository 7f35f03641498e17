/*
 * Binds each category row from its server JSON: the title always, the picture through Glide only
 * when the item has an image key, and a click handler that starts Shop2 with the category's id and
 * title as extras.
 */
package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ir.ralrenex.ir1kfollower.R;
import ir.ralrenex.ir1kfollower.Shop2;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.List;

/**
 * A category: its title and, where the server gives one, its picture. A tap opens its products in
 * Shop2.
 */
public class adapter_cat extends adapter_base<data_pre_list> {

    public adapter_cat(List<data_pre_list> data_list, Context context) {
        super(data_list, context, R.layout.item_cat);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The row and title are final so the click listener can read them; a new listener is set
        // on every bind, so a recycled holder opens the category it currently shows.
        final data_pre_list row = data_list.get(position);
        final String title = row.item.optString("title");
        text(holder, R.id.item_title, title);
        if (row.item.has("image")) {
            Glide.with(context).load(row.item.optString("image")).into((ImageView) holder.itemView.findViewById(R.id.item_image));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(context, Shop2.class);
                // row.id is an int, so Shop2 gets cat_id as an int extra.
                go.putExtra("cat_id", row.id);
                go.putExtra("cat_title", title);
                context.startActivity(go);
            }
        });
    }
}
