/*
 * Turns the result of a set-as-common-member request into a toast on the owning presenter. Success
 * shows a confirmation, any failure code shows a no-permission text, and an exception shows a
 * generic text.
 */
package cn.welvonia.activity.ipresenter;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

class SingleChatRoomMesPresenter$7 implements RequestCallback<ChatRoomMember> {
    /**
     * Must be assigned before the SDK invokes any callback.
     */
    SingleChatRoomMesPresenter presenter;

    @Override
    public void onSuccess(ChatRoomMember chatRoomMember) {
        onSetCommonMember(chatRoomMember);
    }

    public void onSetCommonMember(ChatRoomMember chatRoomMember) {
        presenter.showToast("设置为普通成员");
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
