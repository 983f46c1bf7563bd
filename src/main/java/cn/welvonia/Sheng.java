/*
 * Holds the process-wide state of the app. onCreate stores the singleton, registers it on the
 * default EventBus so a phone-binding event can update the logged-in user, and counts started
 * activities to report moves to the background and back. It also starts an asynchronous request
 * for the chat word list. The room cache and the pull-stream service are created lazily, once per
 * process, under the class lock. The worker thread is created only by initWorkerThread, so
 * getWorkerThread returns null until that has run.
 */
package cn.welvonia;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import cn.welvonia.activity.YYSMainTabActivity;
import cn.welvonia.agora.WorkerThread;
import cn.welvonia.dao.imp.impl.UserDaoImpl;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.im.account.RoomTempCache;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IPullStreamService;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.service.impl.PullStreamServiceImpl;
import cn.welvonia.utils.Platform;

import com.tencent.android.tpush.XGPushManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: holds the logged-in user, the room being visited, the open activities, the
 * voice engine's worker thread and the words chat input may not contain.
 */
public class Sheng extends Application {

    /** Hears the app going to the background and coming back. */
    public interface BackstageInterface {
        void onForeground();

        void onBackstage();
    }

    /**
     * Set in onCreate, so getInstance returns null if it is called before the application has been
     * created.
     */
    private static Sheng instance;
    private static RoomTempCache roomTempCache;
    private static IPullStreamService pullStreamService;

    public boolean mIsInRoom;

    private UserDomain currentUser;
    /** Stands for the current user while nobody is logged in. */
    private final UserDomain guest = new UserDomain();
    private boolean isSetRoomMute;
    private final List<String> badWordLists = new ArrayList<>();
    private final List<Activity> activities = new ArrayList<>();
    private WorkerThread workerThread;
    private BackstageInterface backstageInterface;
    /**
     * Activities started and not yet stopped. Going from 0 to 1 means foreground and from 1 to 0
     * means background. When A opens B, B starts (count 2) before A stops (count 1), so a switch
     * inside the app fires neither callback.
     */
    private int startedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Platform.setContext(this);
        EventBus.getDefault().register(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old value, so only the first start fires
                // onForeground. The count still moves when no listener is set.
                if (startedActivities++ == 0 && backstageInterface != null) {
                    backstageInterface.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new value, so only the stop that leaves no
                // started activity fires onBackstage.
                if (--startedActivities == 0 && backstageInterface != null) {
                    backstageInterface.onBackstage();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // The current time in milliseconds goes as a string argument. The list is only ever
        // appended to on success, and on error it stays empty.
        IAccountServiceImpl.getInstance().queryBadWords(String.valueOf(System.currentTimeMillis()), new ICommonListener<List<String>>() {
            @Override
            public void onSuccess(List<String> words) {
                badWordLists.addAll(words);
            }

            @Override
            public void onError(Exception e) {
            }
        });
    }

    public static Sheng getInstance() {
        return instance;
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time still get one shared
     * cache.
     */
    public static synchronized RoomTempCache getRoomTempCache() {
        if (roomTempCache == null) {
            roomTempCache = new RoomTempCache();
        }
        return roomTempCache;
    }

    public static synchronized IPullStreamService getPullStreamService() {
        if (pullStreamService == null) {
            pullStreamService = new PullStreamServiceImpl();
        }
        return pullStreamService;
    }

    public static boolean isEmulator() {
        // Any single match among these well-known emulator build values returns true.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    /** The logged-in user, or an empty guest user while nobody is logged in. */
    public UserDomain getCurrentUser() {
        // The same guest object is returned on each call while logged out, so anything written to
        // it stays on that one shared instance.
        return currentUser != null ? currentUser : guest;
    }

    /** null logs the user out. */
    public void setCurrentUser(UserDomain currentUser) {
        this.currentUser = currentUser;
    }

    /** Event 1080: the phone just bound (YYSPhoneBindActivity) is the current user's from now on. */
    @Subscribe
    public void onPhoneBound(MessageEvent event) {
        // Other event states, and events that arrive while logged out, are ignored. The event
        // string becomes the mobile number, and the updated user is saved through the DAO.
        if (event.getState() == 1080 && currentUser != null) {
            currentUser.setMobile(event.getEventStr());
            currentUser.setMobileExists(1);
            UserDaoImpl.getInstance().saveUser(currentUser);
        }
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    /** null while nobody is logged in. */
    public String getCurrentUserLoginKey() {
        return currentUser == null ? null : currentUser.getLoginKey();
    }

    /** Filled from the server once it answers; empty until then. */
    public List<String> getBadWordLists() {
        return badWordLists;
    }

    public boolean isSetRoomMute() {
        return isSetRoomMute;
    }

    public void setIsSetRoomMute(boolean isSetRoomMute) {
        this.isSetRoomMute = isSetRoomMute;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every open activity. */
    public void finishActivity() {
        // Iterates over a copy, so that removeActivity calls made while activities finish cannot
        // disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /** Finishes every open activity but the main tabs. */
    public void finishActivityLiveMian() {
        for (Activity activity : new ArrayList<>(activities)) {
            if (!(activity instanceof YYSMainTabActivity)) {
                activity.finish();
            }
        }
    }

    /**
     * Creates and starts the thread only once; later calls do nothing. It shares the instance lock
     * with getWorkerThread.
     */
    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(getApplicationContext());
            workerThread.start();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    /** Registers this device for pushes to the user's account. */
    public void initXGPush(long ssId) {
        // The user's ssId, as a decimal string, is the account the push service registers.
        XGPushManager.registerPush(this, String.valueOf(ssId));
    }

    public void unregisterPush() {
        XGPushManager.unregisterPush(this);
    }

    /**
     * Only one listener is kept. A new one replaces the old, and null stops the callbacks.
     */
    public void setBackstageInterface(BackstageInterface backstageInterface) {
        this.backstageInterface = backstageInterface;
    }
}
