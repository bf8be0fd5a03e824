/*
 * Shows one banner image in the home list and opens the banner's schema through UrlRouter when
 * tapped. MainAdapter creates this holder for banner rows and binds only the first banner of the
 * row.
 */
package com.sysator.android.main;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.sysator.android.R;
import com.sysator.android.main.model.Banner;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public BannerViewHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.banner_image_view);
    }

    static public BannerViewHolder create(Activity activity, ViewGroup root) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.main_activity_banner_item, root, false);
        return new BannerViewHolder(view);
    }

    /**
     * Each bind replaces the click listener, so a recycled holder routes to the banner it was last
     * bound to.
     */
    public void bind(final Activity activity, final Banner banner) {
        ImageUtils.load(imageView, banner.pic, R.drawable.round_corner_ffffff_10);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(activity, banner.schema);
            }
        });
    }
}
