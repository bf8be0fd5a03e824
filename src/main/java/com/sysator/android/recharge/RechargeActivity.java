/*
 * Recharge screen. It shows the balance and a list of purchasable goods. On creation it fills the
 * balance from the cached account info, attaches a RechargeAdapter and posts to /pay/page; the
 * reply's goods list is handed to the adapter. Tapping a goods row starts a purchase from the item
 * holder. While the screen is started it listens on EventBus for PayResultEvent; a successful
 * result refreshes the account and closes the screen.
 */
package com.sysator.android.recharge;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.common.core.api.ApiRequest;
import com.sysator.android.R;
import com.sysator.android.common.PayResultEvent;
import com.sysator.android.common.AccountManager;
import com.sysator.android.common.BaseActivity;
import com.sysator.android.recharge.model.GoodsPageResponse;

import java.util.HashMap;

import de.greenrobot.event.EventBus;
import platform.http.handler.DataHandler;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {
    private TextView balanceView;
    private RecyclerView recyclerView;
    private RechargeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_activity);
        findViewById(R.id.common_title_bar_left_button).setOnClickListener(this);
        balanceView = findViewById(R.id.balance_text_view);
        balanceView.setOnClickListener(this);
        // Appending an empty string turns the egold number into text. The value is set only here,
        // not when a payment event arrives.
        balanceView.setText(AccountManager.getInstance().getAccountInfo().egold + "");

        recyclerView = findViewById(R.id.recycler_view);
        // The adapter is attached before loadPayPage runs, so the reply always finds a target for
        // setGoods.
        adapter = new RechargeAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        
        loadPayPage();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so a PayResultEvent posted while the
        // screen is stopped does not reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_bar_left_button:
                finish();
                break;
            case R.id.balance_text_view:
                break;
            default:
        }
    }

    /**
     * EventBus finds this handler by its method name and runs it on the main thread. Code 0 counts
     * as success: it refreshes the user info, then closes the screen. Any other code leaves the
     * screen open.
     */
    public void onEventMainThread(PayResultEvent event) {
        if (event.code == 0) {
            AccountManager.getInstance().refreshUserInfo();
            finish();
        }
    }

    private void loadPayPage() {
        HashMap<String, String> params = new HashMap<>();
        // Posts an empty parameter map. onData replaces the adapter's list with the reply's
        // goods_list, which redraws every row.
        new ApiRequest("/pay/page").post(params, new DataHandler<GoodsPageResponse>() {
            @Override
            public void onData(@NonNull GoodsPageResponse response) {
                adapter.setGoods(response.list.goodsList);
            }
        });
    }
}
