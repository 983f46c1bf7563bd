package cn.welvonia.activity.ipresenter;

import cn.welvonia.adapter.ChatSquareListAdapter;
import cn.welvonia.domain.GiftBannerBean;

/**
 * Callbacks the chat square screen implements for the keyboard, scrolling, chat items, gift
 * banners, @mentions and the recording state.
 */
public interface IChatSquareView {
    void hideSoftInput();

    /**
     * 滑动到指定位置
     * @param position
     */
    void scrollToMessage(int position);

    /**
     * 显示消息
     * @param viewHolder
     */
    void showChatItem(ChatSquareListAdapter.ChatItemViewHolder viewHolder);

    /**
     * 显示礼物特效
     * @param bannerBean
     */
    void showGiftBanner(GiftBannerBean bannerBean);

    /**
     * 在输入框光标处插入@昵称
     * @param nickname
     */
    void insertMention(String nickname);

    /**
     * 显示长按说话的录音状态
     */
    void showRecordingState();

    /**
     * 结束长按说话的录音状态
     */
    void hideRecordingState();
}
