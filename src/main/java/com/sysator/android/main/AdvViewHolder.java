/*
 * Shows one rewarded-ad tile in the home list and starts the ad flow through MainActivity. Binding
 * asks the activity to preload the ad for the item's code. A tap first posts to the user-info
 * endpoint and opens the ad only if the returned user has a remainder above zero; otherwise it
 * toasts a message and stops.
 */
package com.sysator.android.main;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.common.core.api.ApiRequest;
import com.app.common.core.util.UrlRouter;
import com.base.lib.core.util.ImageUtils;
import com.sysator.android.R;
import com.sysator.android.common.model.CaptchaInfo;
import com.sysator.android.common.model.LoginResult2;

import java.util.HashMap;

import platform.http.handler.DataHandler;

public class AdvViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public AdvViewHolder(@NonNull View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.adv_image_view);
    }

    /**
     * Inflates with attachToRoot false so the RecyclerView, not the inflater, adds the view to its
     * parent.
     */
    static public AdvViewHolder create(MainActivity activity, ViewGroup root) {
        View view = LayoutInflater
                .from(activity)
                .inflate(R.layout.main_activity_adv_item, root, false);
        return new AdvViewHolder(view);
    }

    public void bind(final MainActivity activity, final CaptchaInfo info) {
        // Runs on every bind, so each time this row is bound another load for the same code
        // starts; MainActivity marks the request in adRequested.
        activity.loadRewardAd(info.code);
        ImageUtils.load(imageView, info.picture, R.drawable.round_corner_ffffff_10);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> param = new HashMap<>();
                new ApiRequest("/User/info").post(param, new DataHandler<LoginResult2>() {
                    @Override
                    public void onData(@NonNull LoginResult2 loginResult) {
                        if (loginResult.userInfo == null || loginResult.userInfo.remainder <= 0)
                        {
                            UrlRouter.toast(activity, "當前看視頻得鑽石獎勵機會已用完，歡迎明天再來");
                            return;
                        }
                        activity.showRewardAd(info.code);
                    }
                });
            }
        });
    }
}
