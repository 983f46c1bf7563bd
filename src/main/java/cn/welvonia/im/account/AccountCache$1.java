/*
 * Adapts an SDK RequestCallback to an ICommonListener: a successful result is cast to a user list
 * and only its first entry is handed on. An empty list, a failure or an exception never reaches
 * the listener.
 */
package cn.welvonia.im.account;

import cn.welvonia.imp.ICommonListener;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

final class AccountCache$1 implements RequestCallback {
    ICommonListener listener;

    AccountCache$1(ICommonListener iCommonListener) {
        this.listener = iCommonListener;
    }

    @Override
    public void onSuccess(Object param) {
        handleUsers((List<NimUserInfo>) param);
    }

    @Override
    public void onFailed(int code) {

    }

    @Override
    public void onException(Throwable exception) {

    }

    public void handleUsers(List<NimUserInfo> list) {
        if (list.size() > 0) {
            listener.onSuccess(list.get(0));
        }
    }
}
