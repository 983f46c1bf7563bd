/*
 * Lets the user search family rooms by keyword and pick one to invite another user into. Typing in
 * the search box, the clean button and the list's load-more gesture all call searchRooms. It asks
 * the chat room service for one page of up to 20 rooms and merges the reply into roomList, the
 * list the adapter displays. keyword holds the current search text, and replies for an older
 * keyword are dropped, so a slow earlier search cannot overwrite a newer list. Tapping a room asks
 * for confirmation and then sends the invite through the supplied message service.
 */
package cn.welvonia.activity.dialog;

import android.app.Activity;
import android.content.Context;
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

import cn.welvonia.R;
import cn.welvonia.adapter.ChatRoomListAdapter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAgoraMsgService;
import cn.welvonia.service.impl.IChatRoomServiceImpl;
import cn.welvonia.tkrefreshlayout.RefreshListenerAdapter;
import cn.welvonia.tkrefreshlayout.TwinklingRefreshLayout;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.BaseDialog;
import cn.welvonia.widget.FixLinearLayoutManager;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

import java.util.ArrayList;
import java.util.List;

public class YYSSearchFamilyRoomDialog extends BaseDialog implements View.OnClickListener {

    private Activity activity;

    /**
     * Invite context passed in by the caller. The confirm step sends an invite only when
     * chatRoomInfo is set and inviterId is non-empty.
     */
    public ChatRoomInfo chatRoomInfo;
    public String inviterId;
    public String inviteTag;
    public IAgoraMsgService msgService;

    private ImageView backView;
    private EditText searchEdit;
    private ImageButton cleanButton;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter. It is only changed in place and then followed by
     * notifyDataSetChanged, so the adapter keeps reading this same list object.
     */
    private List<ChatRoomInfoDomain> roomList = new ArrayList<ChatRoomInfoDomain>();
    private int pageSize = 20;
    private ChatRoomListAdapter adapter;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Latest text from the search box; each reply's key is compared with it to reject stale
     * results.
     */
    private String keyword = "";

    public YYSSearchFamilyRoomDialog(Activity activity, ChatRoomInfo roomInfo, String inviterId, String inviteTag, IAgoraMsgService msgService) {
        super(activity, R.style.send_gift_dialog);
        this.activity = activity;
        this.chatRoomInfo = roomInfo;
        this.inviterId = inviterId;
        this.inviteTag = inviteTag;
        this.msgService = msgService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_search_family_room);
        getWindow().setWindowAnimations(R.style.AnimRight);
        setGravityType(2);
        setWidthPercent((double) 0);
        setHeightPercent((double) 0);
        applyLayoutParams();
        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.iv_back);
        searchEdit = (EditText) findViewById(R.id.et_search);
        cleanButton = (ImageButton) findViewById(R.id.ibt_clean);
        refreshLayout = (TwinklingRefreshLayout) findView(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);

        backView.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(new InputEditTextWatch());

        FixLinearLayoutManager linearLayoutManager = new FixLinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ChatRoomListAdapter(activity, roomList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ChatRoomListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final ChatRoomInfoDomain data, int position) {
                // Rooms with no data or an id of 0 or below are ignored before any prompt appears.
                if (data == null || data.getCrId() <= 0) {
                    return;
                }
                DialogUtils.showMsgDialog(activity, "确定要抱Ta去该房间吗？", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        // The dialog closes whether or not the invite is sent; the invite carries
                        // the chosen room's id and title.
                        dismiss();
                        if (null != chatRoomInfo && !TextUtils.isEmpty(inviterId)) {
                            msgService.sendRoomInvite(chatRoomInfo, inviterId, inviteTag, data.getCrId(), data.getRoomTitle());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        // Pull-to-refresh is off, so only paging at the bottom of the list is enabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The number of rooms already held is the next offset. After two full pages of 20,
                // the next request starts at 40.
                searchRooms(keyword == null ? "" : keyword, roomList.size());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                dismiss();
                break;
            case R.id.ibt_clean:
                searchEdit.setText("");
                //清空后直接刷新全部的列表
                searchRooms("", 0);
                break;
            default:
                break;
        }
    }

    /**
     * Within this class, rooms are fetched only after the user types, clears the box or pages. The
     * method is public, so a caller can also start a search.
     */
    public void searchRooms(final String key, final int offset) {
        IChatRoomServiceImpl.getInstance().searchFamilyRooms(key, offset, pageSize, new ICommonListener() {
            @Override
            public void onSuccess(Object data) {
                handleRooms((List<ChatRoomInfoDomain>) data);
            }

            public void handleRooms(List<ChatRoomInfoDomain> rooms) {
                // A reply is applied only if its key still equals the current keyword. Offset 0
                // marks a fresh search, so the old list is cleared first, and any other offset
                // appends the page. An empty reply at offset 0 therefore empties the list.
                if (rooms != null && rooms.size() >= 0 && TextUtils.equals(key, keyword)) {
                    if (offset == 0) {
                        roomList.clear();
                    }
                    roomList.addAll(rooms);
                    adapter.notifyDataSetChanged();
                }
                // The load-more spinner is stopped whether or not the reply was applied, so a
                // stale reply still ends the gesture.
                if (refreshLayout.isLoadingMore()) {
                    refreshLayout.finishLoadmore();
                }

            }

            @Override
            public void onError(Exception e) {
                // On failure the list stays as it was and only the spinner is stopped.
                if (refreshLayout.isLoadingMore()) {
                    refreshLayout.finishLoadmore();
                }

            }
        });
    }

    private class InputEditTextWatch implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence str, int start, int before, int count) {
            // Reads the whole box rather than the changed range, and stores it as keyword before
            // searching, so the reply check matches this request.
            String text = searchEdit.getText().toString();
            keyword = text;
            // An empty box hides the keyboard and the clean button and reloads the unfiltered list
            // from offset 0. Any other text shows the clean button and searches from offset 0.
            if (TextUtils.isEmpty(text)) {
                InputMethodManager ipm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                ipm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                cleanButton.setVisibility(View.INVISIBLE);
                searchRooms("", 0);
            } else {
                cleanButton.setVisibility(View.VISIBLE);
                searchRooms(text, 0);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence str, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable str) {

        }

    }
}
