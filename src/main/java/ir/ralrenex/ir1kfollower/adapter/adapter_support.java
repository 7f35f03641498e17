/*
 * Binds each sent support message into item_support: title, content and date, with the reply view
 * shown only when the reply text is non-empty.
 */
package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.ralrenex.ir1kfollower.R;
import ir.ralrenex.ir1kfollower.list.list_support;

import java.util.List;

/**
 * A sent support message: title, content, date and, once support has answered, the reply.
 */
public class adapter_support extends adapter_base<list_support> {

    public adapter_support(List<list_support> data_list, Context context) {
        super(data_list, context, R.layout.item_support);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        list_support row = data_list.get(position);
        text(holder, R.id.item_title, row.title);
        text(holder, R.id.item_desc, row.content);
        text(holder, R.id.item_date, row.date);
        // text() returns the TextView, so its visibility is set in the same step; visibility is
        // set on every bind, so a recycled holder hides the reply again for a row that has none.
        text(holder, R.id.item_reply, row.reply).setVisibility(row.reply.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
