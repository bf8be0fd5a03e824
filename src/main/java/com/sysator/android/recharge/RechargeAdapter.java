/*
 * Shows one RechargeItemHolder row for each Goods in the list given to setGoods. Every position
 * reports the item view type, so a position is also the goods index. The owning RechargeActivity
 * is passed to each row for purchases.
 */
package com.sysator.android.recharge;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.sysator.android.recharge.model.Goods;

import java.util.List;

public class RechargeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;
    private RechargeActivity activity;
    /**
     * Null until setGoods is first called; getItemCount returns 0 until then, so no bind runs
     * before data arrives.
     */
    private List<Goods> goods;

    RechargeAdapter(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is an item row, so no position is offset for a header.
        return TYPE_ITEM;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (getItemViewType(viewType)) {
            case TYPE_ITEM:
                return RechargeItemHolder.create(activity, parent);
            default:
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ITEM) {
            // The position is used directly as the index into goods.
            Goods data = goods.get(position);
            ((RechargeItemHolder)holder).bind(activity, data);
        }
    }

    @Override
    public int getItemCount() {
        return goods == null ? 0 : goods.size();
    }

    public void setGoods(List<Goods> goods) {
        // Keeps the caller's list reference itself, then notifyDataSetChanged rebinds every
        // visible row.
        this.goods = goods;
        notifyDataSetChanged();
    }
}
