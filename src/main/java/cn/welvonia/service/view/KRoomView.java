/*
 * Callbacks a chat room screen implements so other code can push it room details, in app and IM
 * SDK form, input, connection and microphone state, member presence, errors and loading state, and
 * fetch its secondary View.
 */
package cn.welvonia.service.view;

import android.view.View;

import cn.welvonia.domain.ChatRoomInfoDomain;

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;

public interface KRoomView {

    void showRoomInfo(ChatRoomInfoDomain domain);

    void showNimRoomInfo(ChatRoomInfo domain);

    void setInputEnabled(boolean enabled);

    View getSecondView();

    void onChatRoomError(int flag,int errCode,String errMsg);

    public void onMemberStateChanged(int flag,boolean isOnline);

    void setConnectionState(int status);

    void setMicrophoneState(int status);

    void setActivityModel(final ChatRoomInfoDomain domain);

    void showLoading();

    void hideLoading();

    void clearMessages();
}
