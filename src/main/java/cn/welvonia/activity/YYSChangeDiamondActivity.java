/*
 * Shows a balance passed in through the intent and lets the user exchange it for one of the coin
 * items laid out in a grid. During creation it reads the mode and the balance, binds the views,
 * and then starts two independent async requests. One request fetches a conversion rate that fills
 * the converted-income label. The other fetches the exchange items, fills the adapter and
 * preselects the first entry. Tapping exchange asks for confirmation, sends the selected item id
 * with a pay type derived from the mode, and after a success code refetches the account to update
 * the shown balance.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.ChangeCoinAdapter;
import cn.welvonia.domain.ChangeCoinDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ICommoditySheetServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSChangeDiamondActivity extends YYSBaseActivity implements View.OnClickListener {
    /**
     * Mode flag: 1 means order revenue and any other value takes the charm branch; it defaults to
     * 1 when the intent lacks the extra.
     */
    private int type;
    /**
     * Balance text as displayed; loadCoinRate parses it as a float, and refreshBalance replaces it
     * after a successful exchange.
     */
    private String balance;
    private ImageView backButton;
    private TextView orderCoinText, diaDescText, diaPlayText;
    private RecyclerView coinRecycler;
    private Button exchangeButton;

    /**
     * Set by a grid click or to the first loaded item; it stays null until one of those happens,
     * and exchange refuses to proceed while it is null.
     */
    private ChangeCoinDomain selectedCoin;
    /**
     * Recomputed on every exchange from type: 0 for type 1 and 1 for anything else.
     */
    private int payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_diamond);
        // Must run before initData, because initData reads type and balance and writes into the
        // views bound here.
        initViews();
        initData();
    }

    private void initViews() {
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 1);
        // May be null; the label is then empty, and Float.valueOf throws inside loadCoinRate, so
        // the rate-error toast appears.
        balance = intent.getStringExtra("balance");

        backButton = (ImageView) findView(R.id.iv_back);
        orderCoinText = (TextView) findView(R.id.tv_order_coin);
        diaDescText = (TextView) findView(R.id.tv_dia_desc);
        diaPlayText = (TextView) findView(R.id.tv_dia_play);
        coinRecycler = (RecyclerView) findView(R.id.diaRecyclerView);
        exchangeButton = (Button) findView(R.id.bt_exchange);

        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
    }

    private void initData() {
        // Handed to the adapter and later refilled in place by refreshCoinList, which then calls
        // notifyDataSetChanged.
        final List<ChangeCoinDomain> coinList = new ArrayList<>();
        orderCoinText.setText(balance);
        if (1 == type) { // 订单
            diaPlayText.setVisibility(View.INVISIBLE);
            diaDescText.setText("订单收益（K币）");
        } else { // 魅力值
            diaPlayText.setVisibility(View.VISIBLE);
            diaDescText.setText("分贝值");
        }

        FixGridLayoutManager layoutManager = new FixGridLayoutManager(this, 3);
        coinRecycler.setLayoutManager(layoutManager);
        final ChangeCoinAdapter adapter = new ChangeCoinAdapter(this, coinList, ChangeCoinAdapter.TYPE_EXCHANGE);
        coinRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChangeCoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChangeCoinDomain domain, int position) {
                selectedCoin = domain;
            }
        });

        // Current time in milliseconds as a string, sent along with the rate query.
        String timeStamp = System.currentTimeMillis() + "";
        IAccountServiceImpl.getInstance().queryRmbCharmRate(timeStamp, new ICommonListener() {
            @Override
            public void onSuccess(Object response) {
                loadCoinRate((Long) response);
            }

            @Override
            public void onError(Exception e) {
            }

            // Divides the parsed balance by the rate, so a balance of "500" with a rate of 100
            // shows 5.0; any parse failure is caught and reported by a toast.
            private void loadCoinRate(Long totalRat) {
                long rate = totalRat;
                try {
                    float currBalance = Float.valueOf(balance);
                    diaPlayText.setText("折算收入：" + (currBalance / rate) + "元");
                } catch (Exception e) {
                    showToast("折算收入比例错误，请尝试重新进入该页面");
                }
            }
        });
        ICommoditySheetServiceImpl.getInstance().getChangeCoinList(3, new ICommonListener() {
            @Override
            public void onSuccess(Object response) {
                refreshCoinList((List<ChangeCoinDomain>) response);
            }

            @Override
            public void onError(Exception e) {
                showToast("获取充值贝壳列表失败");
            }

            // Clears the list first, so a null response leaves the grid empty. The selection is
            // replaced only when the list is non-empty, and this overrides any earlier click.
            private void refreshCoinList(List<ChangeCoinDomain> coins) {
                coinList.clear();
                if (null != coins) {
                    coinList.addAll(coins);
                }
                adapter.notifyDataSetChanged();
                if (null != coins && coins.size() > 0) {
                    selectedCoin = coins.get(0);
                }
            }
        });
    }

    private void exchange() {
        if (null == selectedCoin) {
            showToast("商品信息异常");
            return;
        }

        payType = 1 == type ? 0 : 1;
        DialogUtils.showTwoButtonDialog(this, "提现", "确认兑换？", "取消", "确定", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                // The progress dialog is shown before the request, and both the success path and
                // the error path dismiss it.
                DialogUtils.showProgress(hostActivity, getString(R.string.waitting_text));
                IAccountServiceImpl.getInstance().countByType(payType, selectedCoin.getId(), new ICommonListener() {
                    @Override
                    public void onSuccess(Object response) {
                        handleExchangeResult((Long) response);
                    }

                    @Override
                    public void onError(Exception e) {
                        DialogUtils.dismissProgress();
                        showToast("兑换失败");
                    }

                    // Result codes: 1 success, 2 login expired, 3 insufficient balance; 0 and any
                    // other value count as failure.
                    private void handleExchangeResult(Long result) {
                        DialogUtils.dismissProgress();
                        switch (result.intValue()) {
                            case 0:
                                showToast("兑换失败");
                                break;
                            case 1:
                                // Only a success refetches the balance, so the label is left
                                // unchanged after a failed exchange.
                                refreshBalance();
                                showToast("兑换成功");
                                break;
                            case 2:
                                showToast("登陆失效");
                                break;
                            case 3:
                                showToast("余额不足");
                                break;
                            default:
                                showToast("兑换失败");
                                break;
                        }
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Refetches money info and takes order revenue for type 1 or the charm number for type 2. For
     * other types it re-shows the existing balance, and errors are ignored.
     */
    private void refreshBalance() {
        IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object response) {
                showMoneyInfo((MoneyDomain) response);
            }

            @Override
            public void onError(Exception e) {
            }

            private void showMoneyInfo(MoneyDomain data) {
                if (null != data) {
                    if (1 == type) {
                        balance = data.getOrderRevenue() + "";
                    } else if (2 == type) {
                        balance = data.getCharmNum() + "";
                    }
                    orderCoinText.setText(balance);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back and exchange views register this listener, so other ids fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_exchange:
                exchange();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
