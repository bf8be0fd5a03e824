/*
 * Turns the home list response into RecyclerView rows, one row per template entry. setData filters
 * the entries to the three known kinds and stores them; getItemViewType maps each entry's template
 * string to a holder type, and onBindViewHolder hands the novels list, or the first banner or ad,
 * to the matching holder.
 */
package com.sysator.android.main;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sysator.android.main.model.HomeTemplate;
import com.sysator.android.main.model.HomeTemplates;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_NOVELS = 1;
    private static final int TYPE_BANNER = 2;
    private static final int TYPE_ADV = 3;

    private HomeTemplates essenceData;
    /**
     * Passed on to the holders, which need it for routing, loading ads and showing dialogs.
     */
    private MainActivity activity;

    MainAdapter(MainActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_NOVELS:
                return NovelsRowViewHolder.create(activity, parent);
            case TYPE_BANNER:
                return BannerViewHolder.create(activity, parent);
            case TYPE_ADV:
                return AdvViewHolder.create(activity, parent);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Position indexes templateList directly; setData has already removed entries of any other
        // kind, so the switch covers every stored row.
        HomeTemplate template = essenceData.templateList.get(position);
        switch (getItemViewType(position)) {
            case TYPE_NOVELS:
                ((NovelsRowViewHolder) holder).bindNovels(activity, template.novelsList);
                break;
            case TYPE_BANNER:
                BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
                // Banner and ad rows use only the first element of their list and skip binding
                // when it is null or empty.
                if (template.bannerList != null && template.bannerList.size() > 0) {
                    bannerViewHolder.bind(activity, template.bannerList.get(0));
                }
                break;
            case TYPE_ADV:
                AdvViewHolder advViewHolder = (AdvViewHolder) holder;
                if (template.advList != null && template.advList.size() > 0) {
                    advViewHolder.bind(activity, template.advList.get(0));
                }
                break;
        }
    }

    /**
     * Compares the template string case-sensitively; -1 stands for any other string, which setData
     * keeps out of the list.
     */
    @Override
    public int getItemViewType(int position) {
        HomeTemplate template = essenceData.templateList.get(position);
        if (template.template.equals("novels")) {
            return TYPE_NOVELS;
        }
        if (template.template.equals("banner")) {
            return TYPE_BANNER;
        }
        if (template.template.equals("adv")) {
            return TYPE_ADV;
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        if (essenceData != null && essenceData.templateList != null) {
            return essenceData.templateList.size();
        }
        return 0;
    }

    /**
     * Filters the passed object in place, walking backwards so a removal never shifts an index
     * still to be visited: [novels, x, banner] keeps index 2, removes index 1, keeps index 0,
     * leaving [novels, banner]. A null response, or one with a null list, is stored as is and
     * makes getItemCount return 0.
     */
    void setData(HomeTemplates template) {
        if (template != null && template.templateList != null) {
            for (int i = template.templateList.size() - 1; i >= 0; --i) {
                HomeTemplate item = template.templateList.get(i);
                if (item.template.equals("novels") || item.template.equals("banner")
                        || item.template.equals("adv")) {
                    continue;
                }
                template.templateList.remove(i);
            }
        }

        this.essenceData = template;
        notifyDataSetChanged();
    }
}
