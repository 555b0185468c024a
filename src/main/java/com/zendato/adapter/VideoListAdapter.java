/*
 * Binds YouTube playlist Items to rows by their snippet title, and defines the ViewHolder that
 * both list adapters use. The holder wires the row and its overflow button to itself once, when it
 * is created. Each bind then sets the title and stores the adapter's current listener, and onClick
 * forwards the clicked view and the row's position. The adapter keeps the caller's Item list by
 * reference.
 */
package com.zendato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendato.R;
import com.zendato.interfaces.OnItemClickListener;
import com.zendato.model.youtube_playlist.Item;

import java.util.ArrayList;

/**
 * Rows of playlist items: the title and an overflow button. A tap on the row reports the row's
 * view, a tap on the button reports the ImageButton, so listeners tell the two apart.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Item> list;
    private OnItemClickListener onItemClickListener;

    public VideoListAdapter(Context context, ArrayList<Item> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Rows already bound keep the old listener until they are bound again, so set this before the
     * list is shown.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Precondition: every Item carries a snippet, because its title is read here without a
        // check.
        holder.bind(list.get(position).getSnippet().getTitle(), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shared with PlayListAdapter. Clicks report the position the row holds at click time, so rows
     * shifted by a removal report their new place.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private OnItemClickListener onItemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            ImageButton btnMore = itemView.findViewById(R.id.btnMore);
            // The click listeners are registered once here, not in bind, so a recycled row never
            // gains a second listener; only the stored listener field changes on each bind.
            itemView.setOnClickListener(this);
            btnMore.setOnClickListener(this);
        }

        void bind(String title, OnItemClickListener onItemClickListener) {
            txtTitle.setText(title);
            // The listener is stored on every bind, so a recycled holder always reports to the
            // listener of the adapter that bound it last.
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION while a row is being removed or before layout
            // has caught up; such clicks are dropped instead of reporting -1.
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
