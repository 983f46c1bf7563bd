/*
 * Lists bank names fetched from the account service and returns the tapped bank's id and name to
 * the caller with RESULT_OK. onCreate runs initData, initViews and initList in that order: the
 * banks list is created, the views are found, then setUpBankList attaches an adapter over that
 * list and starts the query, whose callback refills the same list in place.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.adapter.BankListDialogAdapter;
import cn.welvonia.domain.BankListModelDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSBankNameListActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backButton;
    private BankListDialogAdapter bankAdapter;
    private RecyclerView bankList;
    /**
     * Shared with the adapter, so it is refilled in place and never reassigned.
     */
    private List<BankListModelDomain> banks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_name_list);
        initData();
        initViews();
        this.initList();
    }

    /**
     * The list must exist before setUpBankList hands it to the adapter.
     */
    private void initData() {
        this.banks = new ArrayList<>();
    }

    private void initViews() {
        this.backButton = (ImageView) this.findView(R.id.iv_back);
        this.bankList = (RecyclerView) this.findView(R.id.rv_bank_name_list);
        this.backButton.setOnClickListener(this);
    }

    private void initList() {
        this.setUpBankList();
    }

    private void setUpBankList() {
        this.bankList.setLayoutManager(new FixLinearLayoutManager(this));
        this.bankAdapter = new BankListDialogAdapter(this, this.banks);
        this.bankList.setAdapter(this.bankAdapter);
        this.bankAdapter.setOnBankNameClickListener(new BankListDialogAdapter.OnBankNameClickListener() {
            @Override
            public void onBankNameClick(BankListModelDomain bank, int position) {
                Intent intent = new Intent();
                // The caller reads the choice from the "bankId" and "bankName" extras.
                intent.putExtra("bankId", bank.getId());
                intent.putExtra("bankName", bank.getName());
                YYSBankNameListActivity.this.setResult(RESULT_OK, intent);
                YYSBankNameListActivity.this.finish();
            }
        });
        // Loading starts only after the adapter is attached, so the callback always finds
        // bankAdapter set.
        this.loadBankList();
    }

    private void loadBankList() {
        // The current time in milliseconds is sent as the query's string argument.
        long timestamp = System.currentTimeMillis();
        IAccountServiceImpl.getInstance().queryBankList(timestamp + "", new ICommonListener() {
            @Override
            public void onSuccess(Object d) {
                handleBanks((List<BankListModelDomain>) d);
            }

            public void handleBanks(List<BankListModelDomain> banks) {
                // Clearing first means a repeated load replaces the entries instead of duplicating
                // them; notifyDataSetChanged then redraws the whole list.
                YYSBankNameListActivity.this.banks.clear();
                YYSBankNameListActivity.this.banks.addAll(banks);
                YYSBankNameListActivity.this.bankAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

}
