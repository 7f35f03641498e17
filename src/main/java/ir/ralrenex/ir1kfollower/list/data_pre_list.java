package ir.ralrenex.ir1kfollower.list;

import org.json.JSONObject;

/**
 * One row of a server list: the item's id, the whole item as the server sent it, the row type
 * (1 for shop rows, 2 for the home page's) and an extra text.
 */
public class data_pre_list {
    /**
     * Every field is set once. The JSONObject is shared with whoever built the row, not copied.
     */
    public final int id;
    public final JSONObject item;
    public final int type;
    public final String extra;

    public data_pre_list(int id, JSONObject item, int type, String extra) {
        this.id = id;
        this.item = item;
        this.type = type;
        this.extra = extra;
    }
}
