/*
 * View holder for one goods picture. create inflates recharge_item without attaching it to the
 * parent. bind sets the image's aspect ratio from the goods dimensions and loads the picture. A
 * tap on the image shows the activity's loading dialog and asks BillingManager to launch an in-app
 * purchase for the goods' thirdPayId.
 */
package com.sysator.android.recharge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.base.lib.core.util.ImageUtils;
import com.sysator.android.R;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.common.BillingManager;
import com.sysator.android.recharge.model.Goods;

class RechargeItemHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public RechargeItemHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.image_view);
    }

    public static RechargeItemHolder create(Context context, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.recharge_item, parent, false);
        return new RechargeItemHolder(itemView);
    }

    public void bind(BaseActivity activity, Goods data) {
        // The cast requires the image view to sit directly inside a ConstraintLayout in
        // recharge_item.
        ConstraintLayout.LayoutParams parentLayoutParams = (ConstraintLayout.LayoutParams)this.imageView.getLayoutParams();
        // keep the image at the goods picture's width/height ratio
        if (data.picHeight != 0) {
            // Multiplying by 1.0 forces floating-point division. For example, width 750 and height
            // 300 give the ratio string "2.5". A height of 0 skips this step, so no infinite value
            // is written.
            parentLayoutParams.dimensionRatio = "" + data.picWidth * 1.0 / data.picHeight;
        }
        ImageUtils.load(imageView, data.goodsPics);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading dialog is shown before the purchase call and is not dismissed
                // anywhere in this class.
                activity.showLoadingDialog();
                BillingManager.getInstance().launchPurchase(activity, data.thirdPayId, "inapp");
            }
        });
    }
}
