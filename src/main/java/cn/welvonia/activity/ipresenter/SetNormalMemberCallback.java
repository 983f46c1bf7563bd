/*
 * Raw RequestCallback that reports through the presenter's toasts: success casts the result to
 * ChatRoomMember and confirms normal-member status, failure reports no permission, exceptions a
 * generic error; presenter must be set first.
 */
package cn.welvonia.activity.ipresenter;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

class SetNormalMemberCallback implements RequestCallback {
    ChatRoomMessaePresenter presenter;

    @Override
    public void onSuccess(Object o) {
        onSuccess((ChatRoomMember) o);
    }

    public void onSuccess(ChatRoomMember member) {
        presenter.showToast("设置为普通成员");
    }

    @Override
    public void onFailed(int code) {
        presenter.showToast("您当前没有权限");
    }

    @Override
    public void onException(Throwable e) {
        presenter.showToast("未知异常");
    }
}
