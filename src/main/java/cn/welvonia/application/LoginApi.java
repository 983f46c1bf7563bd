/*
 * Signs a user in through a ShareSDK platform and turns the outcome into exactly one callback on
 * an ICommonListener. Call setPlatform before login, since login looks the platform up by that
 * name; the listener only needs to be set before the result arrives. ShareSDK then calls back
 * onComplete, onError or onCancel on this object: success reads the account from the platform's
 * stored data into a ThridPartInfoDomain, and both failure and cancellation reach the listener as
 * an Exception.
 */
package cn.welvonia.application;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.welvonia.domain.ThridPartInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.utils.Log;

import java.util.HashMap;

/**
 * Third-party sign-in through ShareSDK. The listener gets a ThridPartInfoDomain with the
 * platform's name and the signed-in account (open id, token, nick name, avatar), or an exception
 * when the sign-in fails or is cancelled.
 */
public class LoginApi implements PlatformActionListener {

    private String platformName;
    /** true: only authorize (SSO); false: also read the user's profile. */
    private boolean authorizeOnly;
    private ICommonListener listener;

    public void setPlatform(String platformName, boolean authorizeOnly) {
        this.platformName = platformName;
        this.authorizeOnly = authorizeOnly;
    }

    public void setOnLoginListener(ICommonListener listener) {
        this.listener = listener;
    }

    public void login(Context context) {
        Platform platform = ShareSDK.getPlatform(platformName);
        // Registering this object is what routes the platform's result into the three callbacks
        // below.
        platform.setPlatformActionListener(this);
        if (authorizeOnly) {
            platform.authorize();
        } else {
            platform.showUser(null);
        }
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
        // The account fields are read from the platform's stored db rather than the result map, so
        // the domain is filled the same way whether authorize or showUser ran.
        PlatformDb db = platform.getDb();
        ThridPartInfoDomain domain = new ThridPartInfoDomain();
        domain.setPlatformName(platform.getName());
        domain.setOpenId(db.getUserId());
        domain.setAccessToken(db.getToken());
        domain.setNickName(db.getUserName());
        domain.setProfilePath(db.getUserIcon());
        if (listener != null) {
            listener.onSuccess(domain);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Log.e("LoginApi " + platform.getName() + ": " + throwable);
        // The original throwable becomes the cause of the Exception, so the listener can still
        // inspect it.
        if (listener != null) {
            listener.onError(new Exception(throwable));
        }
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (listener != null) {
            // A cancel is reported through onError as well, so the listener can tell it from a
            // failure only by the message.
            listener.onError(new Exception(platform.getName() + " sign-in cancelled"));
        }
    }
}
