/*
 * Shows CustomPlayListItem titles with VideoListAdapter's row layout and ViewHolder, so taps on a
 * row or its overflow button reach the same OnItemClickListener with the row's current position.
 * The adapter keeps the list it is given rather than copying it, so callers change that list and
 * then notify the adapter.
 */
package com.zendato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zendato.R;
import com.zendato.interfaces.OnItemClickListener;
import com.zendato.model.CustomPlayListItem;

import java.util.ArrayList;

/**
 * Rows of saved or queued videos, with the same row and clicks as VideoListAdapter.
 */
public class PlayListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CustomPlayListItem> list;
    private OnItemClickListener onItemClickListener;

    public PlayListAdapter(Context context, ArrayList<CustomPlayListItem> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * A holder picks up the listener only when it is next bound, so set the listener before the
     * adapter is attached, or rows already bound keep the old one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoListAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(VideoListAdapter.ViewHolder holder, int position) {
        // Only the title is shown; the item's other fields never reach the row.
        holder.bind(list.get(position).getTitle(), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
