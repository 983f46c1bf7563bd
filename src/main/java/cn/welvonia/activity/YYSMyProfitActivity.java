/*
 * Shows the user's reward (charm) balance and order balance on two swipeable pages, and sends taps
 * to the detail, diamond-exchange, withdrawal and help-page screens. Each onResume starts three
 * IAccountServiceImpl requests, whose callbacks fill the money fields, the balance texts and the
 * static charmRate and userAuth. The click handlers read what those callbacks stored. drawCash
 * will not open the withdrawal screen until the identity-auth request has returned a state of 2.
 * The "type" and "my_profit_type" extras use 1 for the order side and 2 for the reward side
 * throughout.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.UserIdAuthBean;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class YYSMyProfitActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private TextView helpButton;

    private ViewPager viewPager;
    private ImageView dotImage1;
    private ImageView dotImage2;
    private TabLayout tabLayout;

    private TextView orderCoinText;

    private TextView rewardCoinText;

    private View drawCashOrderLayout;
    private View coinDetailOrderLayout;
    private View changeDiamondOrderLayout;

    private View drawCashRewardLayout;
    private View coinDetailRewardLayout;
    private View changeDiamondRewardLayout;

    private TextView orderIntroText;
    private TextView rewardIntroText;

    private String orderRevenue;
    /**
     * Last successful money response, passed whole to the withdrawal screen; null until
     * getMoneyInfo succeeds.
     */
    private MoneyDomain money;
    private String charmNum;//魅力值数量

    /**
     * Static, so the values outlive this instance. charmRate stays 0 until the first successful
     * rate query.
     */
    public static long charmRate = 0l;
    /**
     * Identity-auth result that drawCash checks; only a non-null response replaces it.
     */
    public static UserIdAuthBean userAuth;

    private String withdrawUrl = "https://i.voiceapp.example/guifan/withDrawals.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profit_page);
        // Cleared on every creation so a value left by an earlier instance cannot pass the
        // drawCash check; it stays null until getIdAuthInfo in onResume succeeds.
        userAuth = null;
        initViews();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        helpButton = (TextView) findView(R.id.iv_help);
        tabLayout  = (TabLayout) findView(R.id.tabLayout);
        dotImage1  = (ImageView) findView(R.id.iv_dian1);
        dotImage2  = (ImageView) findView(R.id.iv_dian2);
        viewPager  = (ViewPager) findView(R.id.viewPager);

        List<View> list = new ArrayList<>();

        // Both pages are inflated once and kept for the life of the activity, so their child views
        // can be looked up here and bound before the pager shows them.
        View orderView = getLayoutInflater().inflate(R.layout.profit_order_page, null);
        View rewardView = getLayoutInflater().inflate(R.layout.profit_reward_page, null);

        orderCoinText = (TextView) findViewIn(orderView, R.id.tv_order_coin);
        drawCashOrderLayout = findViewIn(orderView, R.id.layout_draw_cash_or);
        coinDetailOrderLayout = findViewIn(orderView, R.id.layout_coin_detal_or);
        changeDiamondOrderLayout = findViewIn(orderView, R.id.layout_change_diamond_or);
        orderIntroText = (TextView) findViewIn(orderView, R.id.order_intro);


        rewardCoinText = (TextView) findViewIn(rewardView, R.id.tv_reward_coin);
        drawCashRewardLayout = findViewIn(rewardView, R.id.layout_draw_cash_re);
        coinDetailRewardLayout = findViewIn(rewardView, R.id.layout_coin_detal_re);
        changeDiamondRewardLayout = findViewIn(rewardView, R.id.layout_change_diamond_re);
        rewardIntroText = (TextView) findViewIn(rewardView, R.id.reward_intro);

        // Reward page goes first and order page second, matching the adapter's title order, so tab
        // 0 is the reward side.
        list.add(rewardView);
        list.add(orderView);

        MyViewPagerAdapter pagerAdapter = new MyViewPagerAdapter(list);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        tabLayout.setupWithViewPager( viewPager);
        // Tab 0 is selected explicitly so the reward page and its title are the starting state.
        tabLayout.getTabAt(0).select();

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);

        drawCashOrderLayout.setOnClickListener(this);
        coinDetailOrderLayout.setOnClickListener(this);
        changeDiamondOrderLayout.setOnClickListener(this);

        drawCashRewardLayout.setOnClickListener(this);
        coinDetailRewardLayout.setOnClickListener(this);
        changeDiamondRewardLayout.setOnClickListener(this);
        orderIntroText.setOnClickListener(this);
        rewardIntroText.setOnClickListener(this);
    }

    /**
     * Serves a fixed list of already-built views instead of creating pages. getCount is taken from
     * the two titles, so pageViews must hold at least two views in the same order as the titles.
     */
    private class MyViewPagerAdapter extends PagerAdapter {

        public List<View> pageViews;
        private String[] pageTitles;

        public MyViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
            pageTitles = new String[]{"打赏收益", "订单收益"};
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view from the pager; it stays in pageViews so instantiateItem can
            // attach the same instance again with its text intact.
            container.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(pageViews.get(position));
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            return pageViews.get(position);
        }

        @Override
        public int getCount() {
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
         * Moves the dot indicator: position 0 shows the first dot and hides the second, and
         * position 1 does the reverse; any other position leaves both dots unchanged.
         */
        @Override
        public void onPageSelected(int position) {


            if (position == 0) {

                dotImage1.setVisibility(View.VISIBLE);
                dotImage2.setVisibility(View.INVISIBLE);

            } else if (position == 1) {


                dotImage1.setVisibility(View.INVISIBLE);
                dotImage2.setVisibility(View.VISIBLE);

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshed on every resume so balances reflect changes made on the exchange or withdrawal
        // screens. On error nothing changes, and the texts keep their previous values.
        IAccountServiceImpl.getInstance().getMoneyInfo(new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
                showMoneyInfo((MoneyDomain) result);
            }

            @Override
            public void onError(Exception e) {

            }

            public void showMoneyInfo(MoneyDomain money) {
                if (money != null) {
                    YYSMyProfitActivity.this.money = money;

                    // The numeric balance becomes text through string concatenation; for example
                    // 120 becomes "120". This same text is later passed as the "balance" extra.
                    orderRevenue = "" + money.getOrderRevenue();
                    orderCoinText.setText(orderRevenue);

                    // charmNum stays null until this first success, so an exchange tap before then
                    // passes a null balance.
                    charmNum = "" +  money.getCharmNum();

                    rewardCoinText.setText(charmNum);

                }
            }
        });


        // Local time in milliseconds, sent as text with the RMB-to-charm rate query.
        String timestamp = "" + System.currentTimeMillis();
        // The Long result is unboxed into the static field, which stays 0 until the first success.
        IAccountServiceImpl.getInstance().queryRmbCharmRate(timestamp, new ICommonListener() {

            @Override
            public void onSuccess(Object result) {
                setCharmRate((Long) result);
            }

            @Override
            public void onError(Exception e) {

            }

            public void setCharmRate(Long charmRate) {
                YYSMyProfitActivity.charmRate = charmRate;
            }
        });

        IAccountServiceImpl.getInstance().getIdAuthInfo(new ICommonListener() {
            @Override
            public void onSuccess(Object result) {
                setUserAuth((UserIdAuthBean) result);
            }

            @Override
            public void onError(Exception e) {

            }

            public void setUserAuth(UserIdAuthBean result) {
                // A null success result is ignored, so the last known auth state stays in place.
                if (result != null) {
                    userAuth = result;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.iv_help:
                this.onBackPressed();
                break;

            // Order-side withdrawal; drawCash gates it on the identity-auth state.
            case R.id.layout_draw_cash_or:
                drawCash(true);
                break;

            case R.id.layout_coin_detal_or:
                // my_profit_type 1 opens the order-side detail list; the reward side uses 2.
                Intent coinDetailIntent = new Intent(this, YYSExceptionalDetailActivity.class);
                coinDetailIntent.putExtra("my_profit_type",1);
                startActivity(coinDetailIntent);
                break;

            case R.id.layout_change_diamond_or:
                Intent coinIntent = new Intent(this, YYSChangeDiamondActivity.class);
                coinIntent.putExtra("type",1);
                // Passes the balance as the text shown on the page, not as a number.
                coinIntent.putExtra("balance",orderRevenue);
                startActivity(coinIntent);
                break;

            case R.id.order_intro:
                openWebPage(withdrawUrl);
                break;

            case R.id.layout_coin_detal_re:
                Intent diamondDetailIntent = new Intent(this, YYSExceptionalDetailActivity.class);
                diamondDetailIntent.putExtra("my_profit_type",2);
                startActivity(diamondDetailIntent);
                break;

            case R.id.layout_draw_cash_re:
                drawCash(false);
                break;

            case R.id.layout_change_diamond_re:
                Intent diamondIntent = new Intent(this, YYSChangeDiamondActivity.class);
                diamondIntent.putExtra("type",2);
                // Reward-side exchange uses type 2 with the charm balance text.
                diamondIntent.putExtra("balance",charmNum);
                startActivity(diamondIntent);
                break;
            case R.id.reward_intro:
                openWebPage(withdrawUrl);
                break;
        }
    }
    /**
     * Opens the given URL in the in-app web view, with the share flag set to 0; the intent is
     * started through hostActivity.
     */
    private void openWebPage(String url) {

        Intent intent = new Intent(this,YYSWebViewActivity.class);
        intent.putExtra("weburltag",url);
        intent.putExtra("websharetag",0);
        hostActivity.startActivity(intent);
    }

    /**
     * 打开提现界面，未通过身份认证时给出提示
     * @param isOrderCash 是否为订单收益提现
     */
    public void drawCash(boolean isOrderCash) {
        // No auth response has arrived yet, because the request failed, returned null or is still
        // pending. Only a toast is shown.
        if (userAuth == null) {
            showToast("无法获取认证信息，请重新确定网络畅通");

            return;
        }

        // States are handled as follows: 2 opens withdrawal; 0 shows a one-button wait notice; -1,
        // 1, 3 and any unlisted value offer to open the identity-auth screen.
        switch (userAuth.getState()) {
            case 0:
                DialogUtils.showOneButtonDialog(this, "请等待身份认证通过后提现", new DialogUtils.OnClickListener() {

                    @Override
                    public void onConfirm() {

                    }

                });
                break;
            case -1:
            case 1:
            case 3:
                DialogUtils.showTwoButtonDialog(YYSMyProfitActivity.this, "提示", "身份认证后支持提现", "取消", "去绑定", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(YYSMyProfitActivity.this, YYSIdentityAuthenActivity.class));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case 2:
                openExtractCash(isOrderCash);
                break;
            default:
                DialogUtils.showTwoButtonDialog(this, "提示", "身份认证后支持提现", "取消", "去绑定", new DialogUtils.ClickListener() {

                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(YYSMyProfitActivity.this, YYSIdentityAuthenActivity.class));
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
        }
    }


    /**
     * Passes the stored money object together with the side flag (1 for order, 2 for reward).
     * money is null if getMoneyInfo has not succeeded yet.
     */
    private void openExtractCash(boolean isOrderCash) {
        Intent intent = new Intent(hostActivity, YYSExtractCashActivity.class);
        intent.putExtra("money", money);
        if (isOrderCash) {
            intent.putExtra("type",1);
        } else {
            intent.putExtra("type",2);
        }
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
