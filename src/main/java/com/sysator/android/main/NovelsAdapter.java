/*
 * Feeds a list of novels to the BannerLayout in a novels row: each item shows the novel's cover
 * and name and routes to the novel's schema when its cover is tapped. NovelsRowViewHolder builds a
 * new one on each bind.
 */
package com.sysator.android.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.sysator.android.R;
import com.sysator.android.common.model.NovelInfo;

import java.util.List;

public class NovelsAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<NovelInfo> novels;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newNovelViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNovel((NovelViewHolder) holder, position);
    }

    public NovelsAdapter(Context context, List<NovelInfo> novels) {
        this.context = context;
        this.novels = novels;
    }

    public NovelViewHolder newNovelViewHolder(ViewGroup parent, int viewType) {
        // Inflates from the parent's context, with attachToRoot false as RecyclerView requires.
        return new NovelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.main_activity_novels_item_item, parent, false));
    }

    public void bindNovel(final NovelViewHolder holder, int position) {
        // The position is taken modulo the list size, so a position past the end wraps around:
        // with 3 novels, position 4 shows index 1. The list must not be empty here.
        final NovelInfo novel = novels.get(position % novels.size());
        ImageUtils.load(holder.imageView, novel.picUrl);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(context, novel.schema);
            }
        });
        holder.titleTextView.setText(novel.novelName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no item is bound.
        return novels != null ? novels.size() : 0;
    }

    class NovelViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleTextView;

        NovelViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.image_view);
            titleTextView = view.findViewById(R.id.text_view);
        }
    }
}
