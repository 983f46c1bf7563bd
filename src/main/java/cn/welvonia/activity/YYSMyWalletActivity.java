/*
 * Builds a two-page wallet screen, a diamond page first and a balance page second, each with a
 * grid of coin packages from ICommoditySheetServiceImpl, a pay button and a web-recharge link.
 * onCreate must bind every view in initViews before loadCoinLists and loadMoneyInfo, whose
 * asynchronous callbacks fill the grids, preselect the first package and write the amounts into
 * those views. Package clicks and radio-group changes store the choice in the selected*Coin and
 * *PayMethod fields, which onClick reads to start an Alipay, WeChat or balance payment. A 9000
 * Alipay status, a successful balance purchase or a MessageEvent with state 1004 runs
 * loadMoneyInfo again to refresh the shown amounts.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.RechargeCoinAdapter;
import cn.welvonia.domain.ChangeCoinDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.paymethod.AlipayCallBack;
import cn.welvonia.paymethod.AlipayMethodUtils;
import cn.welvonia.paymethod.WeixinPayUtils;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.ICommoditySheetServiceImpl;
import cn.welvonia.url.HttpURL;
import cn.welvonia.widget.FullyGridLayoutManager;

import com.config.app.core.ConfigManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的钱包页面,包括余额、钻石充值及明细入口
 */
public class YYSMyWalletActivity extends YYSBaseActivity implements View.OnClickListener {
    private TabLayout tabLayout;
    private ImageView dotOne;
    private ImageView dotTwo;
    private ViewPager viewPager;
    private TextView balanceCoinView;

    private ImageView backButton;
    private TextView helpView;

    private TextView balanceDetailView;
    private RecyclerView balanceRecycler;
    private RadioGroup balPayGroup;
    private TextView balCoinView;
    private Button balPayButton;

    private TextView diamondCoinView;
    private TextView diamondDetailView;
    private RadioGroup diaPayGroup;
    private TextView diaCoinView;
    private TextView yueView;
    private TextView balanceWebView;
    private TextView diamondWebView;
    private Button diaPayButton;
    private RecyclerView diamondRecycler;

    private IWXAPI wxApi;
    private int walletType; //钱包类型：0：钻石页面，1：K币页面
    /**
     * Balance-page payment choice: 0 pays by Alipay and 1 by WeChat. It is set only by
     * balPayGroup's listener and read in onClick; it starts at 0, so Alipay is used until the
     * group reports a change.
     */
    private int balPayMethod;
    /**
     * Diamond-page payment choice: 0 Alipay, 1 WeChat, 2 a purchase from the account balance. It
     * starts at 0 and is set only by diaPayGroup's listener.
     */
    private int diaPayMethod;
    /**
     * Package the balance pay button charges for. It stays null until the list loads or an item is
     * clicked, and onClick ignores the button while it is null.
     */
    private ChangeCoinDomain selectedBalCoin;
    /**
     * Package the diamond pay button charges for, with the same null rule as selectedBalCoin.
     */
    private ChangeCoinDomain selectedDiaCoin;

    /**
     * Pages a fixed list of views that are already inflated. instantiateItem returns the view
     * itself as the page key, so isViewFromObject can compare by identity. destroyItem only
     * detaches the view, so the same view and its texts come back when the page is added again.
     */
    private class MyViewPagerAdapter extends PagerAdapter {
        public List<View> pageViews;
        private String[] pageTitles;

        public MyViewPagerAdapter(List<View> list) {
            pageViews = list;
            pageTitles = new String[]{"我的贝壳", "我的K币"};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the two titles, not from pageViews, so the list passed in must
            // hold at least one view per title, or get(position) throws.
            return pageTitles.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Page 0 shows dotOne and page 1 shows dotTwo; any other position leaves both dots as they
         * are.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                dotOne.setVisibility(View.VISIBLE);
                dotTwo.setVisibility(View.INVISIBLE);
            } else if (position == 1) {
                dotOne.setVisibility(View.INVISIBLE);
                dotTwo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up the views in it.
        setContentView(R.layout.activity_wallet_page);
        // Creates the WeChat API object and registers it with the app id read from the
        // configuration under "weixin.appId".
        wxApi = WXAPIFactory.createWXAPI(this, null);
        wxApi.registerApp(ConfigManager.getConfiguration().getString("weixin.appId"));
        // This is read before initViews, which uses walletType to pick the starting tab. 1
        // opens the K币 page; any other value opens the diamond page.
        walletType = getIntent().getIntExtra("tag_wallet_type", 0);
        // This binds every view field. loadCoinLists, loadMoneyInfo and the login text below
        // all write to those fields, so this call has to come first.
        initViews();
        loadCoinLists();
        loadMoneyInfo();
        if (Sheng.getInstance().isLogin()) {
            // Both web-recharge links show the current user name and are made visible only when
            // logged in; otherwise they keep the visibility set in their layouts.
            balanceWebView.setText("您的ID" + Sheng.getInstance().getCurrentUser().getUsername() + ",网页充值点这里>>");
            balanceWebView.setVisibility(View.VISIBLE);
            diamondWebView.setText("您的ID" + Sheng.getInstance().getCurrentUser().getUsername() + ",网页充值点这里>>");
            diamondWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化分页视图及点击监听
     */
    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        helpView = (TextView) findView(R.id.iv_help);

        tabLayout = (TabLayout) findView(R.id.tabLayout);
        dotOne = (ImageView) findView(R.id.iv_dian1);
        dotTwo = (ImageView) findView(R.id.iv_dian2);

        viewPager = (ViewPager) findView(R.id.viewPager);
        List<View> viewList = new ArrayList<>();// 将要分页显示的View装入数组中
        // Both pages are inflated with no parent, because the pager adapter attaches and detaches
        // them itself.
        View diamondView = getLayoutInflater().inflate(R.layout.wallet_diamond_page, null);
        View balanceView = getLayoutInflater().inflate(R.layout.wallet_balance_page, null);

        //余额页面
        balanceCoinView = (TextView) findViewIn(balanceView, R.id.tv_balance_coin);
        balanceDetailView = (TextView) findViewIn(balanceView, R.id.tv_banlance_detail);
        balanceRecycler = (RecyclerView) findViewIn(balanceView, R.id.balRecyclerView);
        balPayGroup = (RadioGroup) findViewIn(balanceView, R.id.rg_pay_bal);
        balCoinView = (TextView) findViewIn(balanceView, R.id.bal_coin_view);
        balPayButton = (Button) findViewIn(balanceView, R.id.bt_pay_bal);
        balanceWebView = (TextView) findViewIn(balanceView, R.id.tv_balance_web);

        //钻石页面
        diamondRecycler = (RecyclerView) findViewIn(diamondView, R.id.diaRecyclerView);
        diamondCoinView = (TextView) findViewIn(diamondView, R.id.tv_diamond_coin);
        diamondDetailView = (TextView) findViewIn(diamondView, R.id.tv_dia_detail);
        diaPayGroup = (RadioGroup) findViewIn(diamondView, R.id.rg_pay_dia);
        diaCoinView = (TextView) findViewIn(diamondView, R.id.dia_coin_view);
        yueView = (TextView) findViewIn(diamondView, R.id.tv_yue);
        diaPayButton = (Button) findViewIn(diamondView, R.id.bt_pay_dia);
        diamondWebView = (TextView) findViewIn(diamondView, R.id.tv_ll_diamond_web);

        // The order of these two adds fixes the page indices: diamond is page 0 and balance is
        // page 1, matching the titles and the dots.
        viewList.add(diamondView);
        viewList.add(balanceView);
        MyViewPagerAdapter myAdapter = new MyViewPagerAdapter(viewList);
        viewPager.setAdapter(myAdapter);

        // The listener is attached before the tab is selected below, so selecting tab 1 moves the
        // pager to page 1 and reaches onPageSelected, which swaps the dots.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabLayout.setupWithViewPager(viewPager);
        // Only walletType 1 opens page 1 (balance); for example 0 or 5 both open page 0.
        if (walletType == 1) {
            tabLayout.getTabAt(1).select();
        } else {
            tabLayout.getTabAt(0).select();
        }

        backButton.setOnClickListener(this);
        helpView.setOnClickListener(this);

        balanceDetailView.setOnClickListener(this);
        diamondDetailView.setOnClickListener(this);
        balPayButton.setOnClickListener(this);
        diaPayButton.setOnClickListener(this);

        balanceWebView.setOnClickListener(this);
        diamondWebView.setOnClickListener(this);

        balPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Ids other than the two listed leave balPayMethod unchanged.
                switch (id) {
                    case R.id.rb_ali:
                        balPayMethod = 0;
                        break;
                    case R.id.rb_weixin:
                        balPayMethod = 1;
                        break;
                }
            }
        });
        diaPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                switch (id) {
                    case R.id.rb_ali:
                        diaPayMethod = 0;
                        break;
                    case R.id.rb_weixin:
                        diaPayMethod = 1;
                        break;
                    // rb_yue is handled only in the diamond group, where it selects method 2, the
                    // purchase from the account balance.
                    case R.id.rb_yue:
                        diaPayMethod = 2;
                        break;
                }
            }
        });
    }

    /**
     * 加载余额和钻石的充值列表
     */
    private void loadCoinLists() {
        // The adapter keeps this list, so the callback refills it in place and notifies the
        // adapter instead of building a new one.
        final List<ChangeCoinDomain> coinList = new ArrayList<>();
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        balanceRecycler.setLayoutManager(layoutManager);
        final RechargeCoinAdapter coinAdapter = new RechargeCoinAdapter(this, coinList, RechargeCoinAdapter.TYPE_RECHARGE);
        balanceRecycler.setAdapter(coinAdapter);
        coinAdapter.setOnItemClickListener(new RechargeCoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChangeCoinDomain coinDomain, int position) {
                selectedBalCoin = coinDomain;
                balCoinView.setText(coinDomain.getRmb() + "元");
                balPayButton.setText("支付" + coinDomain.getRmb() + "元");
            }
        });
        // Type 2 fetches the balance packages; type 1 below fetches the diamond ones.
        ICommoditySheetServiceImpl.getInstance().getChangeCoinList(2, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleCoinList((List<ChangeCoinDomain>) o);
            }

            public void handleCoinList(List<ChangeCoinDomain> coinDomainList) {
                coinList.clear();
                coinList.addAll(coinDomainList);
                coinAdapter.notifyDataSetChanged();
                // After a non-empty reply the first package is preselected and its price written
                // to the label and the button, so the pay button works without a click.
                if (coinDomainList != null && coinDomainList.size() > 0) {
                    selectedBalCoin = coinDomainList.get(0);
                    balCoinView.setText(selectedBalCoin.getRmb() + "元");
                    balPayButton.setText("支付" + selectedBalCoin.getRmb() + "元");
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });

        final List<ChangeCoinDomain> diamondList = new ArrayList<>();
        // The diamond grid uses FullyGridLayoutManager and turns off nested scrolling, while the
        // balance grid uses a plain three-column GridLayoutManager.
        FullyGridLayoutManager diamondManager = new FullyGridLayoutManager(hostActivity, 3);
        diamondRecycler.setLayoutManager(diamondManager);
        diamondRecycler.setNestedScrollingEnabled(false);
        final RechargeCoinAdapter diamondAdapter = new RechargeCoinAdapter(this, diamondList, RechargeCoinAdapter.TYPE_EXCHANGE);
        diamondRecycler.setAdapter(diamondAdapter);
        diamondAdapter.setOnItemClickListener(new RechargeCoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChangeCoinDomain coinDomain, int position) {
                selectedDiaCoin = coinDomain;
                // A ratio below 1 discounts the price and truncates toward zero: rmb 100 with
                // ratio 0.85 gives 85, and rmb 99 with ratio 0.85 gives (int) 84.15 = 84. A ratio
                // of 1 or more shows the full rmb.
                if (coinDomain.getRatio() < 1) {
                    int price = (int) (coinDomain.getRmb() * coinDomain.getRatio());
                    diaCoinView.setText(price + "元");
                    diaPayButton.setText("支付" + price + "元");
                } else {
                    diaCoinView.setText(coinDomain.getRmb() + "元");
                    diaPayButton.setText("支付" + coinDomain.getRmb() + "元");
                }
            }
        });
        ICommoditySheetServiceImpl.getInstance().getChangeCoinList(1, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handleDiamondList((List<ChangeCoinDomain>) o);
            }

            public void handleDiamondList(List<ChangeCoinDomain> coinDomainList) {
                diamondList.clear();
                diamondList.addAll(coinDomainList);
                diamondAdapter.notifyDataSetChanged();
                if (coinDomainList != null && coinDomainList.size() > 0) {
                    selectedDiaCoin = coinDomainList.get(0);
                    // Same pricing as the click handler above, applied to the preselected first
                    // package.
                    if (selectedDiaCoin.getRatio() < 1) {
                        int price = (int) (selectedDiaCoin.getRmb() * selectedDiaCoin.getRatio());
                        diaCoinView.setText(price + "元");
                        diaPayButton.setText("支付" + price + "元");
                    } else {
                        diaCoinView.setText(selectedDiaCoin.getRmb() + "元");
                        diaPayButton.setText("支付" + selectedDiaCoin.getRmb() + "元");
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 打开网页充值页面,未登录时跳转登录
     *
     * @param index 0:钻石充值,1:余额充值
     */
    private void openWebRecharge(int index) {
        String url;
        // Index 0 builds the diamond recharge address and 1 the balance one; any other index shows
        // an error toast and opens nothing.
        switch (index) {
            case 0:
                url = "https://pay.example/pay/Diamonds.jsp?ssId=";
                break;
            case 1:
                url = "https://pay.example/pay/RMB.jsp?ssId=";
                break;
            default:
                showToast("支付信息错误，请尝试重新进入");
                return;
        }

        UserDomain user = Sheng.getInstance().getCurrentUser();
        // Both checks are needed: a logged-in flag with no user object also goes to the login
        // screen, so getSsId is never called on null.
        if (!Sheng.getInstance().isLogin() || user == null) {
            startActivity(new Intent(this, YYSLoginActivity.class));
            return;
        }
        long ssId = user.getSsId();
        Intent intent = new Intent(YYSMyWalletActivity.this, YYSWebViewActivity.class);
        // The numeric ssId is appended directly after "ssId=" in the chosen address.
        intent.putExtra("weburltag", url + ssId);
        intent.putExtra("websharetag", 0);
        intent.putExtra("isjustfinish", true);
        hostActivity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_pay_bal:
                // Balance packages are charged at their full rmb, without the ratio used on the
                // diamond page. Any method other than 0 goes to WeChat with order type "1"; the
                // diamond page passes "2".
                if (selectedBalCoin != null) {
                    if (balPayMethod == 0) {
                        payByAlipay(selectedBalCoin.getId(), selectedBalCoin.getRmb());
                    } else {
                        payByWeixin(selectedBalCoin.getId(), selectedBalCoin.getRmb(), "1");
                    }
                }
                break;
            case R.id.tv_banlance_detail:
                Intent intent = new Intent(YYSMyWalletActivity.this, YYSWalletDetailActivity.class);
                // The detail page uses the opposite numbering from openWebRecharge: 1 means
                // balance here and 2 means diamond.
                intent.putExtra("my_wallet_type", 1);
                startActivity(intent);
                break;
            case R.id.tv_balance_web:
                openWebRecharge(1);
                break;
            case R.id.tv_ll_diamond_web:
                openWebRecharge(0);
                break;
            case R.id.bt_pay_dia:
                if (selectedDiaCoin != null) {
                    // Method 0 pays by Alipay, 1 by WeChat, and 2 (or any other value) by the
                    // account balance through purchaseCommodity. Alipay and WeChat charge the
                    // price that the button shows.
                    long price = selectedDiaCoin.getRatio() < 1 ? (int) (selectedDiaCoin.getRmb() * selectedDiaCoin.getRatio()) : selectedDiaCoin.getRmb();
                    if (diaPayMethod == 0) {
                        payByAlipay(selectedDiaCoin.getId(), price);
                    } else if (diaPayMethod == 1) {
                        payByWeixin(selectedDiaCoin.getId(), price, "2");
                    } else {
                        purchaseCommodity(selectedDiaCoin.getId());
                    }
                }
                break;
            case R.id.tv_dia_detail:
                Intent intentw = new Intent(YYSMyWalletActivity.this, YYSWalletDetailActivity.class);
                intentw.putExtra("my_wallet_type", 2);
                startActivity(intentw);
                break;
            default:
                break;
        }
    }

    /**
     * 刷新账户余额和钻石数
     */
    private void loadMoneyInfo() {
        // Account balance goes both to balanceCoinView and to yueView on the diamond page, and the
        // coin count to diamondCoinView. A null reply leaves all three texts as they were, and
        // errors are ignored.
        IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object t) {
                handleMoney((MoneyDomain) t);
            }

            public void handleMoney(MoneyDomain money) {
                if (money != null) {
                    balanceCoinView.setText(money.getAccountBalance() + "K币");
                    diamondCoinView.setText(money.getCoin() + "贝壳");
                    yueView.setText(money.getAccountBalance() + "K币");
                }
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    // 界面事件处理
    @Override
    public void handleMessageEvent(MessageEvent event) {
        // Only state 1004 triggers a reload; every other event is ignored here.
        if (event.getState() == 1004) {
            loadMoneyInfo();
        }
    }

    /**
     * Does nothing when logged out, unlike openWebRecharge, which opens the login screen. The
     * trade URL is filled with the item id, the ssId as text, the constant 1 and the amount as
     * text, in that order.
     */
    private void payByAlipay(long itemId, long rmb) {
        if (Sheng.getInstance().isLogin()) {
            String ssId = "" + Sheng.getInstance().getCurrentUser().getSsId();
            String url = String.format(HttpURL.rsaTradeUrl, itemId, ssId, 1, String.valueOf(rmb));
            AlipayMethodUtils.getAlipayInstance().pay2(url, this, new AlipayCallBack() {
                @Override
                public void onResult(int resultStatus) {
                    // Only status 9000 reloads the balances, but every status still shows the
                    // message that getResultMessage gives for it.
                    if (9000 == resultStatus) {
                        loadMoneyInfo();
                    }
                    showToast(AlipayMethodUtils.getResultMessage(resultStatus));
                }

                @Override
                public void onFailure() {
                    showToast("支付失败请稍后重试~~");
                }
            });
        }
    }

    /**
     * Does nothing when logged out. No result callback is passed, so this method never refreshes
     * the balances itself.
     */
    private void payByWeixin(long itemId, long rmb, String orderType) {
        if (Sheng.getInstance().isLogin()) {
            String ssId = "" + Sheng.getInstance().getCurrentUser().getSsId();
            WeixinPayUtils.getInstance(this).pay(HttpURL.weixinUnifiedOrderUrl, ssId, "1", itemId + "", String.valueOf(rmb), orderType);
        }
    }

    private void purchaseCommodity(long id) {
        ICommoditySheetServiceImpl.getInstance().purchaseCommodity(id, new ICommonListener() {
            @Override
            public void onSuccess(Object o) {
                handlePurchaseResult((Long) o);
            }

            public void handlePurchaseResult(Long t) {
                // Result 1 is the only one that reloads the balances; 0, 2, 3 and 4 each show
                // their own message, and null or any other value shows nothing.
                if (t != null && t.longValue() == 0) {
                    showToast("购买失败");
                } else if (t != null && t.longValue() == 1) {
                    showToast("购买成功");
                    loadMoneyInfo();
                } else if (t != null && t.longValue() == 2) {
                    showToast("登陆失败");
                } else if (t != null && t.longValue() == 3) {
                    showToast("余额不足");
                } else if (t != null && t.longValue() == 4) {
                    showToast("商品不存在");
                }
            }

            @Override
            public void onError(Exception e) {
                // A request error shows the same message as result 0.
                showToast("购买失败");
            }
        });
    }

    /**
     * The iv_back click in onClick also ends here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
