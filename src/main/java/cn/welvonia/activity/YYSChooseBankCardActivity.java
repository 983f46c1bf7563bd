/*
 * Shows the user's bank cards in a list and hands the tapped card back to the calling activity.
 * onCreate binds the views, then initView wires the clicks, builds the adapter over bankCards and
 * starts the first load. onRestart loads again, so a card added through the add screen appears on
 * return.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.adapter.BankCardListAdapter;
import cn.welvonia.domain.UserBankCardInfoModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSChooseBankCardActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backButton, addButton;
    private RecyclerView recyclerView;
    private LinearLayout noDataLayout;
    private BankCardListAdapter adapter;
    /**
     * Only changed in place with clear and addAll and never reassigned, so the list given to the
     * adapter in initView stays the one being filled.
     */
    private List<UserBankCardInfoModelDomain> bankCards = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_bankcard);
        findViews();
        initView();
    }

    private void findViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        addButton = (ImageView) findView(R.id.iv_add);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        noDataLayout = (LinearLayout) findView(R.id.no_data_layout);
    }

    private void initView() {
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Must exist before loadBankCards runs, since every load calls notifyDataSetChanged on it.
        adapter = new BankCardListAdapter(this, bankCards);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BankCardListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserBankCardInfoModelDomain item, int position) {
                Intent intent = new Intent();
                intent.putExtra("bankCardId", item.getId());
                intent.putExtra("bankCardName", item.getBankName());
                intent.putExtra("bankCardNumber", item.getBankCard());
                intent.putExtra("bankIcon", item.getUrl());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        loadBankCards();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        loadBankCards();
    }

    private void loadBankCards() {
        // Emptying before the request means a reload from onRestart replaces the old cards instead
        // of adding the new results after them.
        bankCards.clear();
        adapter.notifyDataSetChanged();
        IAccountServiceImpl.getInstance().queryBankCards(new ICommonListener() {
            @Override
            public void onSuccess(Object t) {
                loadBankCards((List<UserBankCardInfoModelDomain>)t);
            }

            // Local helper of this listener: it appends the fetched cards and shows the empty
            // layout only for an empty result, e.g. 0 cards gives VISIBLE and 3 gives GONE.
            public void loadBankCards(List<UserBankCardInfoModelDomain> t) {
                bankCards.addAll(t);
                adapter.notifyDataSetChanged();
                noDataLayout.setVisibility(bankCards.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Exception e) {
                adapter.notifyDataSetChanged();
                noDataLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
            case R.id.iv_add:
                startActivity(new Intent(hostActivity, YYSAddBankCardActivity.class));
                break;
        }
    }

}
