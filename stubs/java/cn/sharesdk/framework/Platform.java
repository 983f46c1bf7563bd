package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform (cn.sharesdk.framework.Platform): share and sign-in through an
 * outside app (WeChat, QQ, Weibo), which is not rebuilt. authorize and showUser answer complete with
 * this device's account on the platform, kept in the platform's db; a share answers complete.
 */
public class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name, PlatformDb db) {
        this.name = name;
        this.db = db;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        complete(ACTION_SHARE);
    }

    public void authorize() {
        db.signIn(name);
        complete(ACTION_AUTHORIZING);
    }

    /** The signed-in account's profile is the one in the db. */
    public void showUser(String account) {
        db.signIn(name);
        complete(ACTION_USER_INFOR);
    }

    /** The listener's result map stays empty: the app reads the account from the db. */
    private void complete(int action) {
        if (listener != null) {
            listener.onComplete(this, action, new HashMap<String, Object>());
        }
    }

    /** What to share. Nothing is sent anywhere, so the values are not kept. */
    public static class ShareParams {

        public void setShareType(int shareType) {
        }

        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setImagePath(String imagePath) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setMusicUrl(String musicUrl) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }
    }
}
