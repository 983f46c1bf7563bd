/*
 * Dialog listing the room users who are not on a mic. Tapping one asks the presenter to invite
 * that user to the mic at the stored position, then closes the dialog. setHugParams supplies
 * roomId and presenter and must be called before show, which queries the users each time. onCreate
 * builds the views and list on the first show, and pull-to-refresh repeats the same query.
 */
package cn.welvonia.activity.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import cn.welvonia.R;
import cn.welvonia.activity.ipresenter.GroupKRoomPresenter;
import cn.welvonia.adapter.KRoomOnlineHugAdapter;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.BaseDialog;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:K歌房抱麦在线用户列表弹框
 */

public class YYSKRoomHugUserDialog extends BaseDialog implements View.OnClickListener {
    private ImageView backImageView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private KRoomOnlineHugAdapter adapter;

    private GroupKRoomPresenter presenter;
    private IAgoraMsgService msgService;
    private ChatRoomInfo roomInfo;
    /**
     * The index passed with the tapped user's account id to presenter.inviteToMic.
     */
    private int position;
    private String roomId;
    private List<ChatRoomUserInfoDomain> users;

    public YYSKRoomHugUserDialog(Context context) {
        super(context, R.style.send_gift_dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_kroom_hug_user);
        getWindow().setWindowAnimations(R.style.AnimCenter);
        setGravityType(2);
        setWidthPercent(0.0);
        setHeightPercent(0.0);
        applyLayoutParams();
        initData();
        // initViews must come before setupLists, because setupRecycler configures the
        // refreshLayout and recyclerView found here.
        initViews();
        setupLists();
    }

    private void initData() {
        users = new ArrayList<>();
    }


    private void initViews() {

        this.backImageView = (ImageView) this.findView(R.id.iv_back);
        this.refreshLayout = (TwinklingRefreshLayout) this.findView(R.id.refresh_kroom_hug_user);
        this.recyclerView = (RecyclerView) findView(R.id.rv_kroom_hug_user);
        backImageView.setOnClickListener(this);

    }

    private void setupLists() {
        setupRecycler();
        loadOnlineUsers();
    }

    /**
     * Only stores these values. roomId is read by each query and presenter by item taps, so this
     * must be called before show.
     */
    public void setHugParams(GroupKRoomPresenter presenter, IAgoraMsgService msgService, ChatRoomInfo roomInfo, int position, String roomId) {
        this.position = position;
        this.presenter = presenter;
        this.msgService = msgService;
        this.roomInfo = roomInfo;
        this.roomId = roomId;
    }

    private void setupRecycler() {
        //设置禁用加载更多
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Reloads at once, with no delay; loadOnlineUsers ends the refresh on success and
                // on error alike.
                loadOnlineUsers();
            }
        });

        adapter = new KRoomOnlineHugAdapter(getContext());
        adapter.setOnItemClickListener(new KRoomOnlineHugAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChatRoomUserInfoDomain user, int position) {
                // Null rows are ignored. The callback's own position argument is the row index, so
                // the stored position field is used instead, qualified with
                // YYSKRoomHugUserDialog.this.
                if (user != null) {
                    presenter.inviteToMic(user.getAccId(), YYSKRoomHugUserDialog.this.position);
                    YYSKRoomHugUserDialog.this.dismiss();
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

    }

    private void loadOnlineUsers() {
        // Success hands the list to the adapter, while an error leaves the previous users in
        // place. Both paths end the refresh unless a load-more is running; load-more is disabled
        // in setupRecycler.
        IChatRoomServiceImpl.getInstance().queryUsersOffMic(roomId, new ICommonListener<List<ChatRoomUserInfoDomain>>() {
            @Override
            public void onSuccess(List<ChatRoomUserInfoDomain> chatRoomUserInfoDomains) {
                adapter.setOnLineUsers(chatRoomUserInfoDomains);

                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                }
            }

            @Override
            public void onError(Exception e) {
                if (!refreshLayout.isLoadingMore()) {
                    refreshLayout.finishRefreshing();
                }
            }
        });
    }

    @Override
    public void show() {
        // The query is started before super.show, so every showing asks the server for a fresh
        // list.
        loadOnlineUsers();
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
        }
    }

}
