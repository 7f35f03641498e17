/*
 * Binds each stored payment into item_row: the title ties the payment id to its order, and the
 * description shows the amount with digit grouping, then the state.
 */
package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralrenex.ir1kfollower.R;
import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.List;

import org.json.JSONObject;

/**
 * One of the buyer's payments: its number, its order, the amount in tomans and its state.
 */
public class adapter_pay extends adapter_base<data_pre_list> {

    public adapter_pay(List<data_pre_list> data_list, Context context) {
        super(data_list, context, R.layout.item_row);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        data_pre_list row = data_list.get(position);
        JSONObject item = row.item;
        text(holder, R.id.item_title, "پرداخت " + row.id + " برای سفارش " + item.optString("order"));
        // org.json's optLong gives 0 when amount is missing or not numeric; %,d groups digits by
        // the default locale, e.g. 50000 becomes 50,000 in an English locale.
        text(holder, R.id.item_desc, String.format("%,d", item.optLong("amount")) + " تومان - " + item.optString("state"));
    }
}
