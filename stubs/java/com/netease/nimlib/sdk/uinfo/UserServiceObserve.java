// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.UserServiceObserve. The backend's
// changes of names and avatars (see UserService) are read when asked for, not pushed, so no update
// ever arrives.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserve {
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
    }
}
