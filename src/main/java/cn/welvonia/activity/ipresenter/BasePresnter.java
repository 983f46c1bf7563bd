/*
 * Base presenter that keeps the host activity as both Context and Activity, with helpers for
 * toasts and for reading the logged-in user from the Sheng singleton.
 */
package cn.welvonia.activity.ipresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import cn.welvonia.Sheng;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.widget.ToastWiget;

public class BasePresnter {
    public Context context;
    public Activity activity;

    private AlertDialog alertDialog = null;

    public BasePresnter(Activity mActivity) {
        activity = mActivity;
        context = mActivity;
    }

    /**
     * Any RuntimeException thrown while showing the toast is printed and swallowed, so it does not
     * reach the caller.
     */
    public void showToast(String msg){
        try {
            ToastWiget.show(msg, Toast.LENGTH_SHORT);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

    }

    public UserDomain getCurrentUser(){
        return Sheng.getInstance().getCurrentUser();
    }

    /**
     * Returns -1 when there is no current user. Otherwise the long ssId is cast to int, so values
     * outside int range wrap.
     */
    public int getCurrentSsId() {
        if (getCurrentUser()!=null){
            return (int) getCurrentUser().getSsId();
        }else {
            return -1;
        }
    }

    /**
     * Returns an empty string when there is no current user.
     */
    public String getNickName() {
        if (getCurrentUser()!=null){
            return getCurrentUser().getNickname();
        }else {
            return "";
        }
    }
}
