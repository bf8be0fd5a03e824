/*
 * View holder for the recharge_title_item layout, built by inflating it without attaching to the
 * parent; it keeps no view references, and its bind method sets nothing.
 */
package com.sysator.android.recharge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysator.android.R;

class RechargeTitleHolder extends RecyclerView.ViewHolder {
    public RechargeTitleHolder(@NonNull View itemView) {
        super(itemView);
    }

    public static RechargeTitleHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recharge_title_item, parent, false);
        return new RechargeTitleHolder(itemView);
    }

    public void bind() {

    }
}
