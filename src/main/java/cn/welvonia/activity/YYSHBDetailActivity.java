/*
 * Shows the record identified by the "hb_detail_hbId" extra, which is 0 when the extra is missing.
 * The screen has a header with avatar, nickname, message and received coin amount, and a list of
 * entries below it. The data is fetched again on every onResume. A non-null result replaces the
 * list in place and refreshes the header, and a failure leaves whatever was shown before. Whether
 * the coin row and message row appear depends on the record's state.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.HBDetailListAdapter;
import cn.welvonia.domain.HBRecordDomain;
import cn.welvonia.domain.HBRecordRobDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.cos.YYSCOSClient;
import cn.welvonia.service.impl.IHBServiceImpl;
import cn.welvonia.utils.ImageLoader;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSHBDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private ImageView backButton;
    private HBDetailListAdapter adapter;
    /**
     * Backing list shared with the adapter. It is refilled in place and followed by
     * notifyDataSetChanged.
     */
    private List<HBRecordRobDomain> records = new ArrayList<HBRecordRobDomain>();
    private ImageView headImage;
    private TextView nameText,blessingText,messageText;
    private LinearLayout coinLayout;
    private TextView coinText;
    private long hbId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hb_detail_list);

        hbId = getIntent().getLongExtra("hb_detail_hbId", 0);

        initViews();
        initRecordList();
	}

    private void initViews() {
        backButton = (ImageView) findView(R.id.iv_back);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        headImage = (ImageView) findView(R.id.iv_head);
        nameText = (TextView) findView(R.id.tv_name);
        blessingText = (TextView) findView(R.id.tv_blessing);
        coinText = (TextView) findView(R.id.tv_coin);
        coinLayout = (LinearLayout) findView(R.id.llay_coin);
        messageText = (TextView) findView(R.id.tv_mesg);

        backButton.setOnClickListener(this);
    }

    private void initRecordList() {
        adapter = new HBDetailListAdapter(YYSHBDetailActivity.this, records);
        recyclerView.setAdapter(adapter);
        FixLinearLayoutManager manager = new FixLinearLayoutManager(YYSHBDetailActivity.this);
        recyclerView.setLayoutManager(manager);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading in onResume refreshes the screen each time the user returns to it, not just on
        // first creation.
        loadRecord();
    }

    private void loadRecord() {
        IHBServiceImpl.getInstance().queryRedPacketRecord(hbId, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleRecord((HBRecordDomain)object);
            }

            // Errors are swallowed, so the list and header keep their previous content.
            @Override
            public void onError(Exception e) {

            }

            public void handleRecord(HBRecordDomain record){
                //红包领取列表以及头像昵称
                if (null != record) {
                    records.clear();
                    // addAll throws on a null argument, so getList must return a list whenever the
                    // record itself is non-null.
                    records.addAll(record.getList());
                    adapter.notifyDataSetChanged();

                    // The avatar is requested as a 50 by 50 image path built by YYSCOSClient
                    // before loading. default_head_img is shown as the default.
                    String imgUrl = YYSCOSClient.pullSizeImagePath(hostActivity,record.getProfilePath(),50,50);
                    ImageLoader.getInstance().loadUrl(hostActivity, imgUrl,
                            R.drawable.default_head_img, headImage);
                    nameText.setText(record.getNickName());
                    blessingText.setText(record.getMessage());
                    coinText.setText(record.getReceiveCoin()+ "");
                    int state = record.getState();
                    // Only states -1 and -5 show the coin row and message row. Every other state
                    // hides both.
                    if (state == -1 || state == -5) {
                        coinLayout.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.VISIBLE);
                    } else {
                        coinLayout.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

}
