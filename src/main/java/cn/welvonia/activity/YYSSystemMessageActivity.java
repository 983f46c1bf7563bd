/*
 * Shows the system message list, lets the user delete one message or clear them all, and marks the
 * messages read when the screen opens. One list, messages, is shared by the adapter and every
 * callback. Each reload empties it, refreshes the adapter, then refills it from the callback given
 * to UserDaoImpl.getInstance().loadSystemMessages. Delete and clear-all each go through a confirm
 * dialog and call the DAO with a callback; that callback dismisses the progress and reloads the
 * whole list instead of editing it in place. A message event with state 2001 also triggers a
 * reload.
 */
package cn.welvonia.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.adapter.SystemMessageAdapter;
import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.FixLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YYSSystemMessageActivity extends YYSBaseActivity implements View.OnClickListener, SystemMessageAdapter.OnDeleteClickListener {

    private ImageView backImage;
    private TextView clearAllText;
    private RecyclerView messageList;
    /**
     * Backing list handed to messageAdapter; it is only assigned in initData and afterwards
     * cleared and refilled in place, so the adapter keeps seeing the same instance.
     */
    private List<SystemMessageDomain> messages;
    private SystemMessageAdapter messageAdapter;
    private LinearLayout emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_message);
        // Must run first: the list created here is passed to the adapter built in initContent,
        // which also uses the views looked up in initViews.
        initData();
        initViews();
        initContent();
    }

    private void initData() {
        messages = new ArrayList<SystemMessageDomain>();
    }

    private void initViews() {
        backImage = (ImageView) findView(R.id.iv_back);
        clearAllText = (TextView) findView(R.id.tv_system_message_clear_all);
        messageList = (RecyclerView) findView(R.id.rv_system_message);
        emptyLayout = (LinearLayout) findView(R.id.no_data_layout);

        backImage.setOnClickListener(this);
        clearAllText.setOnClickListener(this);
    }

    private void initContent(){
        initList();
    }

    /**
     * The adapter must exist before loadMessages runs, because loadMessages notifies it right
     * away; the first load and the read-marking both start here, once per onCreate.
     */
    private void initList(){
        messageList.setLayoutManager(new FixLinearLayoutManager(this));
        messageAdapter = new SystemMessageAdapter(this, messages);
        messageAdapter.setOnDeleteClickListener(this);
        messageList.setAdapter(messageAdapter);

        loadMessages();
        markAllRead();
    }

    @Override
    public void handleMessageEvent(MessageEvent event) {
        switch (event.getState()) {
            case 2001:
                loadMessages();
                break;
            default:
                break;
        }
    }

    /**
     * 标记已读
     */
    private void markAllRead(){
        // Clearing the unread count happens in onPageStart: whenever the DAO invokes that
        // callback, an event with state 1007 and eventInt 0 is posted on the default EventBus.
        // onPageFinish does nothing.
        SystemMessageCallback callback = new SystemMessageCallback() {
            @Override
            public void onPageStart() {
                // 清除未读数
                MessageEvent event = new MessageEvent(1007);
                event.setEventInt(0);
                EventBus.getDefault().post(event);
            }

            @Override
            public void onPageFinish() {
            }
        };
        UserDaoImpl.getInstance().markSystemMessagesRead(callback);
    }

    private void loadMessages(){
        // Clearing and notifying first removes the old rows before the request, so the list stays
        // empty until onMessagesLoaded appends the new result.
        messages.clear();
        messageAdapter.notifyDataSetChanged();
        DialogUtils.showProgress(hostActivity, getString(R.string.waitting_text));
        SystemMessageCallback callback = new SystemMessageCallback() {
            @Override
            public void onMessagesLoaded(List<SystemMessageDomain> messageDomains) {
                messages.addAll(messageDomains);
                messageAdapter.notifyDataSetChanged();
                DialogUtils.dismissProgress();
                // The empty view follows the list size after appending: 0 loaded messages shows
                // it, 3 hide it.
                if (messages.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadFailed() {
                // On failure the list stays as it was cleared at the start of loadMessages, so the
                // empty view is shown.
                DialogUtils.dismissProgress();
                emptyLayout.setVisibility(View.VISIBLE);
            }
        };
        UserDaoImpl.getInstance().loadSystemMessages(callback);
    }

    private void confirmClearAll(){
        DialogUtils.showMsgDialog(this, "\u786e\u5b9a\u6e05\u7a7a\u6240\u6709\u7cfb\u7edf\u6d88\u606f\u5417\uff1f", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                // With nothing listed, confirming does nothing: no progress is shown and the DAO
                // is never called.
                if (messages.size()==0)
                    return;

                SystemMessageCallback callback = new SystemMessageCallback() {
                    @Override
                    public void onRefreshStart() {
                        DialogUtils.dismissProgress();
                        loadMessages();
                    }
                };
                DialogUtils.showProgress(hostActivity, getString(R.string.waitting_text));
                UserDaoImpl.getInstance().clearSystemMessages(callback);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /***
     * 删除消息
     */
    @Override
    public void onDelete(final SystemMessageDomain message, int position) {
        DialogUtils.showMsgDialog(this, "\u786e\u8ba4\u5220\u9664\uff1f", new DialogUtils.ClickListener() {
            @Override
            public void onConfirm() {
                //移除数据
                DialogUtils.showProgress(hostActivity, getString(R.string.waitting_text));
                SystemMessageCallback callback = new SystemMessageCallback() {
                    @Override
                    public void onEmpty() {
                        DialogUtils.dismissProgress();
                        loadMessages();
                    }
                };
                UserDaoImpl.getInstance().deleteSystemMessage(message, callback);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_system_message_clear_all:
                confirmClearAll();
                break;
            default:
                break;
        }
    }
}
