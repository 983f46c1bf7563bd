package cn.welvonia.activity.ipresenter;

import cn.welvonia.adapter.ChatSquareListAdapter;
import cn.welvonia.domain.GiftBannerBean;

/**
 * Callbacks the chat square screen implements for audio, chat items, gift banners and leaving the
 * room.
 */
public interface IChatSquareView {
    void initWorkerThread2();

    /**
     * 设置音频的比特率
     * @param bitrate
     */
    void setAudioBitrate(int bitrate);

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
     * 离开房间
     * @param roomName
     */
    void leaveChannel(String roomName);

    /**
     * 停止拉流
     */
    void stopPullStream();

    /**
     * 更新未读数
     */
    void postUnreadCount();
}
