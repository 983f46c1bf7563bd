// Stand-in for the NetEase NIM SDK's com.netease.nimlib.sdk.uinfo.UserServiceObserve. User info never
// changes in the in-process service (see NimUserInfo), so no update ever arrives.
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import java.util.List;

public class UserServiceObserve {
    public void observeUserInfoUpdate(Observer<List<NimUserInfo>> observer, boolean register) {
    }
}
