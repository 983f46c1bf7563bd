/*
 * Dialog base that sizes and positions its window from a few public settings. Both constructors
 * reset the settings and capture the window's layout params and the display. Subclasses then call
 * the setters and applyLayoutParams, which turns the settings into pixel width, height and gravity
 * and writes them back to the window. A percentage takes precedence over a fixed dp size, and with
 * neither set, the dialog fills the display width and the height below the status bar.
 */
package cn.welvonia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.welvonia.utils.DensityUtil;

public class BaseDialog extends Dialog {

    private Window window;
    private Display display;
    public DisplayMetrics displayMetrics;
    public WindowManager.LayoutParams layoutParams;

    public double widthPercent;
    public double heightPercent;
    public float fixedHeightDp ;
    public float fixedWidthDp ;
    public int gravity;
    private boolean heightFromWidth;

    public Context context;

    public BaseDialog(Context context,int theme) {
        super(context,theme);
        widthPercent = 0.0;
        heightPercent = 0.0;
        fixedWidthDp = 0;
        fixedHeightDp = 0;
        gravity = 0;
        this.context = context;
        initWindow();
    }

    public BaseDialog(Context context) {

        super(context);
        widthPercent = 0.0;
        heightPercent = 0.0 ;
        fixedWidthDp = 0 ;
        fixedHeightDp =0    ;
        gravity = 0         ;
        this.context = context;
        initWindow();
    }

    private void initWindow(){
        window = this.getWindow();
        layoutParams = window.getAttributes();
        // The context is cast to Activity, so both constructors require an Activity context.
        WindowManager windowManager = ((Activity)context).getWindowManager();
        display = windowManager.getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
    }


    public void applyLayoutParams(){
        layoutParams.gravity = gravity;
        // 设置宽度
        if(widthPercent > 0.0){
            // For example, a 1080px-wide display with widthPercent 0.8 gives 864px.
            layoutParams.width = (int)(display.getWidth() * widthPercent);
        }
        else if(fixedWidthDp > 0.0f){
            layoutParams.width = DensityUtil.dipToPx(context,fixedWidthDp);
        }
        else {//默认宽度
            layoutParams.width = display.getWidth();
        }

        // 设置高度
        if(heightPercent > 0.0){
            if(heightFromWidth){
                layoutParams.height = (int)(layoutParams.width * heightPercent);
            }
            else
                layoutParams.height = (int)(display.getHeight() * heightPercent);
        }else if(fixedHeightDp > 0.0f){
            layoutParams.height = DensityUtil.dipToPx(context,fixedHeightDp);
        }else if(fixedHeightDp == -2.0f){
            layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }else{//默认高度
            layoutParams.height = display.getHeight() - getStatusBarHeight();
        }

        window.setAttributes(layoutParams);
    }

    public void setWidthPercent(double widthPercent) {
        this.widthPercent = widthPercent;
    }

    public void setHeightPercent(double heightPercent) {
        this.heightPercent = heightPercent;
    }

    public void setHeightDp(float heightDp) {
        this.fixedHeightDp = heightDp;
    }

    /**
     * Types 0, 1 and 2 give bottom, top and center; any other value keeps the previous gravity,
     * which starts as 0.
     */
    public void setGravityType(int type) {
        if(0==type){
            gravity = Gravity.BOTTOM;
        }if(1 == type){
            gravity = Gravity.TOP;
        }if(2 == type){
            gravity = Gravity.CENTER;
        }
    }

    public void setWidthDp(float widthDp) {
        this.fixedWidthDp = widthDp;
    }

    public void showToast(String msg) {

        // Any exception from showing the toast is swallowed, so the call never throws.
        try {
            ToastWiget.show(msg, Toast.LENGTH_SHORT);
        }catch (Exception e){

        }

    }

    public <T extends View> T findView(int viewId) {
        // Unchecked cast, so a wrong target type surfaces as a ClassCastException where the result
        // is assigned.
        return (T) findViewById(viewId);
    }

    public int getStatusBarHeight() {
        Class<?> c = null;

        Object obj = null;

        java.lang.reflect.Field field = null;

        int x = 0, statusBarHeight = 0;

        try {

            // Reads the platform's internal status_bar_height resource id by reflection; any
            // failure leaves the height at 0, which makes the default height the full display
            // height.
            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            x = Integer.parseInt(field.get(obj).toString());

            statusBarHeight = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return statusBarHeight;

    }


}
