package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;

import ir.ralrenex.ir1kfollower.list.data_pre_list;

import java.util.List;

/**
 * A home page post: shown as a news item is, with its picture and title.
 */
public class adapter_post extends adapter_news {

    /**
     * Binds exactly as a news item does, with the news layout.
     */
    public adapter_post(List<data_pre_list> data_list, Context context) {
        super(data_list, context);
    }
}
