/*
 * Binds each product into item_row with its title and its price divided by ten, and on a tap
 * starts Shop3 with the id, the title and the server's price string as extras.
 */
package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralrenex.ir1kfollower.R;
import ir.ralrenex.ir1kfollower.Shop3;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.List;

/**
 * A product: its title and its price in tomans (the server gives rials). A tap opens the order form
 * in Shop3.
 */
public class adapter_product extends adapter_base<data_pre_list> {

    public adapter_product(List<data_pre_list> data_list, Context context) {
        super(data_list, context, R.layout.item_row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final data_pre_list row = data_list.get(position);
        final String title = row.item.optString("title");
        final String price = row.item.optString("price");
        text(holder, R.id.item_title, title);
        // Worked example: a price of 500000 gives 50000.0, shown as 50,000 with no decimals; a
        // price that is not a number makes Float.valueOf throw while binding.
        text(holder, R.id.item_desc, String.format("%,.0f", Float.valueOf(price) / 10) + " تومان");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent go = new Intent(context, Shop3.class);
                go.putExtra("p_id", row.id);
                go.putExtra("p_title", title);
                // The unconverted server string is passed, not the toman figure shown in this row.
                go.putExtra("p_price", price);
                context.startActivity(go);
            }
        });
    }
}
