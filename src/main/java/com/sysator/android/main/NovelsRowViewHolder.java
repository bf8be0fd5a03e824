/*
 * Holds one home-list row of novels whose inflated root view is itself a BannerLayout; binding
 * builds a fresh NovelsAdapter for the given list and sets it on that layout.
 */
package com.sysator.android.main;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.library.banner.BannerLayout;
import com.sysator.android.R;
import com.sysator.android.common.model.NovelInfo;

import java.util.List;

public class NovelsRowViewHolder extends RecyclerView.ViewHolder {
    private BannerLayout bannerLayout;

    public NovelsRowViewHolder(@NonNull View itemView) {
        super(itemView);
        // The cast requires the layout's root view to be a BannerLayout.
        this.bannerLayout = (BannerLayout) itemView;
    }

    static public NovelsRowViewHolder create(Activity activity, ViewGroup root) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.main_activity_novels_item, root, false);
        return new NovelsRowViewHolder(view);
    }

    public void bindNovels(Activity activity, List<NovelInfo> novels) {
        // A new adapter on each bind, so a recycled row shows only the list passed in last.
        NovelsAdapter adapter = new NovelsAdapter(activity, novels);
        bannerLayout.setAdapter(adapter);
    }
}
