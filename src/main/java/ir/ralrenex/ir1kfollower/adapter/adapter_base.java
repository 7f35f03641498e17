package ir.ralrenex.ir1kfollower.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * What the app's list adapters share: the rows a screen fills in place, the context and one item
 * layout. Each adapter binds its own fields.
 */
public abstract class adapter_base<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held as given, not copied, so changes to it show once the adapter is notified.
     */
    final List<T> data_list;
    final Context context;
    private final int layout;

    adapter_base(List<T> data_list, Context context, int layout) {
        this.data_list = data_list;
        this.context = context;
        this.layout = layout;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // ViewHolder is abstract, hence the empty subclass. Rows keep no fields, and each bind
        // finds its views by id. attachToRoot is false because RecyclerView adds the row itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public int getItemCount() {
        return data_list.size();
    }

    /**
     * Returns the view so a caller can change more on it, e.g. its visibility. If the layout lacks
     * the id, setText throws a NullPointerException.
     */
    static TextView text(RecyclerView.ViewHolder holder, int id, CharSequence text) {
        TextView view = holder.itemView.findViewById(id);
        view.setText(text);
        return view;
    }
}
