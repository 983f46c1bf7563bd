/*
 * Lists the users the current user follows in pages, using pull-to-refresh and load-more. Tapping
 * a row opens a private message and tapping an avatar opens that user's zone. loadFriends is the
 * single loader: onResume and refresh call it with 0, which replaces the list, and load-more calls
 * it with the current count, which appends. The search box shows or hides a result layout on each
 * change and sends the text to searchUsers.
 */
package cn.welvonia.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.adapter.MessageFriendAdapter;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserFollowDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.IPersonServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class YYSMessageFriendActivity extends YYSBaseActivity implements View.OnClickListener {

    private ImageView backIcon;
    private EditText searchEdit;
    private ImageButton cleanButton;
    private LinearLayout resultLayout, emptyLayout;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * Read once from Sheng in initViews, so a current user must already be set when this screen
     * opens.
     */
    private long currentUserSsId;
    private String keyword;
    private MessageFriendAdapter friendAdapter;
    private List<UserFollowDomain> friendList = new ArrayList<>();
    /**
     * Sent as the page size of every following query.
     */
    private int pageSize = 20;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_friend);
        initViews();
        initList();
    }

    private void initViews() {
        currentUserSsId = Sheng.getInstance().getCurrentUser().getSsId();

        backIcon = (ImageView) findView(R.id.iv_back);
        searchEdit = (EditText) findView(R.id.et_search);
        cleanButton = (ImageButton) findView(R.id.ibt_clean);
        resultLayout = (LinearLayout) findView(R.id.ll_result);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findView(R.id.mRecyclerView);
        emptyLayout = (LinearLayout) findView(R.id.no_data_layout);

        backIcon.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new InputEditTextWatch());
    }

    private void initList() {
        friendAdapter = new MessageFriendAdapter(this, friendList);
        recyclerView.setAdapter(friendAdapter);
        FixLinearLayoutManager layoutManager = new FixLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        friendAdapter.setOnItemClickListener(new MessageFriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserFollowDomain followUser, int position) {
                Intent intent = new Intent(hostActivity, YYSSendPrivateMsgActivity.class);
                intent.putExtra("private_msg_ssid", followUser.getSsId());
                // The account id is "ss" followed by the ssId; for example, ssId 123 gives
                // "ss123".
                intent.putExtra("private_msg_accid", "ss" + followUser.getSsId());
                startActivity(intent);
            }
        });
        friendAdapter.setOnHeadClickListener(new MessageFriendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(UserFollowDomain followUser, int position) {
                Intent intent = new Intent(hostActivity, YYSUserZoneActivity.class);
                intent.putExtra("userzonessid", followUser.getSsId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                loadFriends(0);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Passes the number of items already listed as the page argument, for example 20
                // after one full page.
                loadFriends(friendList.size());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ibt_clean:
                searchEdit.setText("");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so the list is reloaded from the start after
        // returning from a chat or a user zone.
        loadFriends(0);
    }

    private void loadFriends(final int page) {
        IPersonServiceImpl.getInstance().queryFollowing(currentUserSsId, page, pageSize,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleFriends((List<UserFollowDomain>) data);
                    }

                    public void handleFriends(List<UserFollowDomain> followUsers) {
                        // A null or empty response leaves the list as it was, even for page 0, so
                        // earlier items stay shown.
                        if (followUsers != null && followUsers.size() > 0) {
                            if (page == 0) {
                                friendList.clear();
                            }
                            friendList.addAll(followUsers);
                            friendAdapter.notifyDataSetChanged();
                        }
                        // isLoading tells a load-more apart from a refresh, so the animation that
                        // is actually running gets ended.
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                        // The empty layout follows the size of the whole list, not the size of
                        // this response.
                        if (friendList.size() > 0) {
                            emptyLayout.setVisibility(View.GONE);
                        } else {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // The empty layout is made visible whatever is already listed, and the
                        // running animation is ended just as on success.
                        emptyLayout.setVisibility(View.VISIBLE);
                        if (refreshLayout.isLoading()) {
                            refreshLayout.finishLoadmore();
                        } else {
                            refreshLayout.finishRefreshing();
                        }
                    }
                });
    }

    private class InputEditTextWatch implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The text is read from the field rather than from s and kept in the keyword field.
            String keyword = searchEdit.getText().toString();
            YYSMessageFriendActivity.this.keyword = keyword;
            // Empty text hides the keyboard, the results and the clear button. Any other text
            // starts a search on every change, with no delay.
            if (TextUtils.isEmpty(keyword)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                resultLayout.setVisibility(View.GONE);
                cleanButton.setVisibility(View.INVISIBLE);
            } else {
                resultLayout.setVisibility(View.VISIBLE);
                cleanButton.setVisibility(View.VISIBLE);
                searchUsers(keyword);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void searchUsers(String searchText) {
        // Sends 0 and Integer.MAX_VALUE as the range arguments, so the search request is not split
        // into pages.
        IAccountServiceImpl.getInstance().searchUsers(0, Integer.MAX_VALUE, searchText,
                new ICommonListener() {
                    @Override
                    public void onSuccess(Object data) {
                        handleSearchResult((List<UserDomain>) data);
                    }

                    public void handleSearchResult(List<UserDomain> userDomainList) {
                        if (userDomainList != null && userDomainList.size() > 0) {
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
    }
}
