/*
 * Turns the outcome of a chat room member request into a toast shown through the held presenter.
 * Success says the member was set as an ordinary member, failure says there is no permission, and
 * an exception says the error is unknown.
 */
package cn.welvonia.activity.ipresenter;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;

class RadioChatRoomMessagePresenter$3
        implements RequestCallback<ChatRoomMember> {
    RadioChatRoomMessagePresenter presenter;

    @Override
    public void onSuccess(ChatRoomMember param) {
        //设置为普通成员成功
        onMemberSet(param);
    }

    public void onMemberSet(ChatRoomMember param){
        presenter.showToast("设置为普通成员");
    }

    @Override
    public void onFailed(int code) {
        //设置为普通成员失败
        presenter.showToast("您当前没有权限");

    }

    @Override
    public void onException(Throwable exception) {
        //设置为普通成员异常
        presenter.showToast("未知异常");

    }
}
