/*
 * Turns the result of a kick-from-room request into a toast on the owning presenter. Success shows
 * a confirmation, any failure code a no-permission text, and an exception a generic text.
 */
package cn.welvonia.activity.ipresenter;

import com.netease.nimlib.sdk.RequestCallback;

class SingleChatRoomMesPresenter$9 implements RequestCallback<Void> {
    SingleChatRoomMesPresenter presenter;

    @Override
    public void onSuccess(Void aVoid) {
        onKickedSuccess(aVoid);
    }

    public void onKickedSuccess(Void aVoid) {
        presenter.showToast("成功踢出聊天室");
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
