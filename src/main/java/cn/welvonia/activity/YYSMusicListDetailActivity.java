/*
 * Shows the song sheet attached to one user skill, lets the user tick songs, move or delete
 * entries, and passes the list on according to the order type taken from the Intent. The activity
 * owns musicList and gives the same list object to MusicListAdapter; every server reply is written
 * into that list and followed by notifyDataSetChanged. onCreate reads the extras and builds the
 * views, then registers the listeners and applies the mode. onResume then fetches the sheet, and
 * so do pull-to-refresh and each successful move or delete. Confirming posts the list through
 * EventBus as a MessageEvent with code 1001.
 */
package cn.welvonia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.MusicListAdapter;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserSkillSongSheetDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.UserSkillInfoImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YYSMusicListDetailActivity extends YYSBaseActivity implements View.OnClickListener {

    private Button confirmButton;
    private ImageView backIcon;
    private LinearLayout addLayout, bottomLayout;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView musicNumText;
    /**
     * Backing list shared with the adapter; it is never reassigned, only changed in place through
     * clear, addAll and remove, so the adapter keeps seeing the same object.
     */
    private List<UserSkillSongSheetDomain> musicList = new ArrayList<>();
    private MusicListAdapter adapter;
    private int pageSize = 20;
    /**
     * orderType picks the screen mode used by showOrderTypeViews and confirmSongs; userSkillId
     * keys every server call made here and is handed to the search screen.
     */
    private int userSkillId, orderType, skillType;
    /**
     * userSsid, like skillType, is read only to be forwarded to YYSPlaceOrderActivity when
     * orderType is 2.
     */
    private long userSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_musiclist_detail);

        // initViews must run first: it creates the adapter that initListeners registers callbacks
        // on, and it sets the orderType that showOrderTypeViews reads.
        initViews();
        initListeners();
        showOrderTypeViews();
    }

    private void initViews() {
        userSsid = getIntent().getLongExtra("tag_order_user_ssid", 0);
        userSkillId = getIntent().getIntExtra("user_skill_id", 0);
        skillType = getIntent().getIntExtra("tag_order_skill_type", 0);
        // A missing extra defaults to 1, the confirm mode; the other extras default to 0.
        orderType = getIntent().getIntExtra("type_order_music", 1);
        backIcon = (ImageView) findView(R.id.iv_back);
        addLayout = (LinearLayout) findView(R.id.ll_add);
        bottomLayout = (LinearLayout) findView(R.id.ll_bottom);
        musicNumText = (TextView) findView(R.id.tv_musicNum);
        confirmButton = (Button) findView(R.id.bt_confirm);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        backIcon.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        FullyLinearLayoutManager linearLayoutManager = new FullyLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        adapter = new MusicListAdapter(this, musicList, orderType);
        recyclerView.setAdapter(adapter);
    }

    private void initListeners() {
        // Load-more is switched off; pull-down refresh reloads the full sheet through
        // loadSongs(0).
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                loadSongs(0);
            }
        });

        adapter.setOnItemClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserSkillSongSheetDomain song, int position) {
                // Toggles the row's checked flag, then recounts checked rows across the whole list
                // instead of keeping a running counter; e.g. with rows A (checked), B and C
                // (checked), tapping B gives 3 and the label reads 已选 3 首.
                musicList.get(position).setChecked(!musicList.get(position).isChecked());
                adapter.notifyDataSetChanged();

                int num = 0;
                for (UserSkillSongSheetDomain song1 : musicList) {
                    if (song1.isChecked()) {
                        num++;
                    }
                }
                musicNumText.setText("已选 " + num + " 首");
            }
        });
        // Move goes to the server straight away with no prompt, while close first shows a confirm
        // dialog and only its confirm button calls deleteSong.
        adapter.setOnMoveClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserSkillSongSheetDomain song, int position) {
                moveSong(song);
            }
        });
        adapter.setOnCloseClickListener(new MusicListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final UserSkillSongSheetDomain song, int position) {
                DialogUtils.showMsgDialog(hostActivity, "您确定要删除这首歌曲！",
                        new DialogUtils.ClickListener() {
                            @Override
                            public void onConfirm() {
                                deleteSong(song);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });
    }

    private void moveSong(final UserSkillSongSheetDomain song) {
        // Only a reply of 1 counts as success; it shows a toast and reloads the whole sheet so the
        // new order comes from the server, while any other reply or an error leaves the list as it
        // is.
        UserSkillInfoImpl.getInstance().moveSkillSong(userSkillId, song.getSheetId(), 1, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleMoveResult((Long) object);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleMoveResult(Long result) {
                if (result == 1) {
                    showToast("上移成功");
                    loadSongs(0);
                }
            }
        });
    }

    private void deleteSong(final UserSkillSongSheetDomain song) {
        UserSkillInfoImpl.getInstance().deleteSkillSong(userSkillId, song.getSheetId(), new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleDeleteResult((Long) object);
            }

            @Override
            public void onError(Exception e) {
            }

            public void handleDeleteResult(Long result) {
                if (result == 1) {
                    showToast("删除成功");
                    // The song is removed locally before the reload because handleSongs keeps the
                    // old items when the reply is empty; after deleting the last song, the reload
                    // alone would leave it on screen.
                    musicList.remove(song);
                    adapter.notifyDataSetChanged();
                    loadSongs(0);
                }
            }
        });
    }

    /**
     * Modes: 1 shows the bottom bar labelled 确认, 2 shows the same bar labelled 下单, 3 shows only
     * the add entry, and any other value hides both, so the confirm button can only be reached in
     * modes 1 and 2.
     */
    private void showOrderTypeViews() {
        if (orderType == 1) {
            confirmButton.setText("确认");
            bottomLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        } else if (orderType == 2) {
            confirmButton.setText("下单");
            bottomLayout.setVisibility(View.VISIBLE);
            addLayout.setVisibility(View.GONE);
        } else if (orderType == 3) {
            bottomLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
            addLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, including coming back from
        // YYSMusicSearchActivity opened through ll_add, so the sheet is fetched again after songs
        // are added there.
        loadSongs(0);
    }

    /**
     * Called from onResume, pull-to-refresh and after a successful move or delete; each call
     * passes 0 and Integer.MAX_VALUE to loadSongSheetsBySkill.
     */
    private void loadSongs(int page) {
        UserSkillInfoImpl.getInstance().loadSongSheetsBySkill(userSkillId, 0, Integer.MAX_VALUE, new ICommonListener() {
            @Override
            public void onSuccess(Object object) {
                handleSongs((List<UserSkillSongSheetDomain>) object);
            }

            @Override
            public void onError(Exception e) {
                // refreshLayout.finishRefreshing() runs on the error path as well as after a successful load.
                refreshLayout.finishRefreshing();
            }

            public void handleSongs(List<UserSkillSongSheetDomain> songList) {
                // A null or empty reply keeps the previous items on screen. The notify call and
                // refreshLayout.finishRefreshing() still run.
                if (songList != null && songList.size() > 0) {
                    musicList.clear();
                    musicList.addAll(songList);
                }
                adapter.notifyDataSetChanged();
                refreshLayout.finishRefreshing();
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the three views given this listener in initViews reach here.
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.bt_confirm:
                confirmSongs();
                break;
            case R.id.ll_add:
                // Passes the same userSkillId, which the search screen uses in addSkillSong, so
                // picked songs go to this skill's sheet.
                Intent intent = new Intent(this, YYSMusicSearchActivity.class);
                intent.putExtra("user_skill_id", userSkillId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the whole musicList, checked and unchecked songs alike; each item's checked flag is
     * the only selection data sent.
     */
    private void confirmSongs() {
        if (orderType == 1) {
            MessageEvent event = new MessageEvent(1001);
            event.setObj(musicList);
            EventBus.getDefault().post(event);
            finish();
        } else if (orderType == 2) {
            Intent intent = new Intent(hostActivity, YYSPlaceOrderActivity.class);
            intent.putExtra("tag_order_user_ssid", userSsid);
            intent.putExtra("tag_order_skill_type", skillType);
            startActivity(intent);
            // In order mode the event is posted 800 ms after YYSPlaceOrderActivity is started, not
            // at once, and finish() runs straight away without waiting for it.
            confirmButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MessageEvent event = new MessageEvent(1001);
                    event.setObj(musicList);
                    EventBus.getDefault().post(event);
                }
            }, 800);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the pre_enter_x/pre_exit_x transition after the default back handling; the back
        // icon takes the same path through onClick.
        overridePendingTransition(R.anim.pre_enter_x, R.anim.pre_exit_x);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
