/*
 * Turns the result of a mute or unmute request into a toast on the owning presenter. The mute
 * flag, set with the presenter before the request, picks which success text appears; failures and
 * exceptions get fixed texts.
 */
package cn.welvonia.activity.ipresenter;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

class SingleChatRoomMesPresenter$8 implements RequestCallback<ChatRoomMember> {
    SingleChatRoomMesPresenter presenter;
    /**
     * True selects the mute confirmation, false the unmute one.
     */
    boolean mute;

    @Override
    public void onSuccess(ChatRoomMember chatRoomMember) {
        onMuteResult(chatRoomMember);
    }

    public void onMuteResult(ChatRoomMember chatRoomMember) {
        if (mute) {
            presenter.showToast("禁言成功");
        } else {
            presenter.showToast("取消禁言成功");
        }
    }

    @Override
    public void onFailed(int code) {
        presenter.showToast("您当前没有权限");
    }

    @Override
    public void onException(Throwable throwable) {
        presenter.showToast("未知异常");
    }
}
