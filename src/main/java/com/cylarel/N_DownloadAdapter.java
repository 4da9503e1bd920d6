/*
 * Shows downloaded media items in a RecyclerView, one n_item_download row per item with its title.
 * Tapping a row opens the file through N_allinone.mPlayer with the held activity. Tapping the
 * row's delete view passes the item to the optional Delete callback. setList swaps the backing
 * list and redraws all rows.
 */
package com.cylarel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylarel.n_tube.N_MediaItem;
import com.cylarel.util.N_allinone;
import com.tube.free.download.ipmnb.R;

import java.util.List;

/**
 * Rows of downloaded files: a tap plays the file, the delete button hands it to Delete.
 */
public class N_DownloadAdapter extends RecyclerView.Adapter<N_DownloadAdapter.Holder> {
    /**
     * Replaced as a whole by setList; the adapter reads it but never adds or removes items itself.
     */
    private List<N_MediaItem> list;
    private final Activity activity;
    /**
     * Null until setDelete is called; taps on delete do nothing until then.
     */
    private Delete delete;

    public interface Delete {
        void delete(N_MediaItem item);
    }

    public N_DownloadAdapter(List<N_MediaItem> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public void setList(List<N_MediaItem> list) {
        this.list = list;
        // The whole list may differ, so every row is rebound.
        notifyDataSetChanged();
    }

    public void setDelete(Delete delete) {
        this.delete = delete;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing the parent
        // still lets the row's layout params apply.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.n_item_download, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Both lambdas capture this item, so a recycled holder gets fresh listeners for its new
        // item on each bind.
        N_MediaItem item = list.get(position);
        holder.title.setText(item.title);
        holder.itemView.setOnClickListener(v -> N_allinone.mPlayer(item.path, activity));
        holder.delete.setOnClickListener(v -> {
            // Checked at tap time, so a callback set after binding still receives taps.
            if (delete != null) {
                delete.delete(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, or this call throws.
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final View delete;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            delete = view.findViewById(R.id.delete);
        }
    }
}
