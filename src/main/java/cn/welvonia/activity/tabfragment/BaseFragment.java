/*
 * Base fragment that caches its activity and the screen metrics when it is created. It also gives
 * subclasses a typed view lookup and a toast helper that never throws.
 */
package cn.welvonia.activity.tabfragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.welvonia.widget.ToastWiget;

public class BaseFragment extends Fragment {
    public Activity activity;
    public DisplayMetrics displayMetrics;
    public int screenWidth, screenHeight;
    public float scaledDensity;
    public float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Reading the metrics here depends on getActivity returning the attached activity;
        // otherwise the next call fails.
        activity = getActivity();
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        scaledDensity = displayMetrics.scaledDensity;
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is fetched again because it can change if the fragment is attached to a new
        // activity.
        activity = getActivity();
    }

    public <T extends View> T findView(View view, int id) {
        // Unchecked cast: a wrong target type fails with ClassCastException where the result is
        // assigned, not inside this method.
        return (T) view.findViewById(id);
    }

    public void showToast(String tisp) {
        try {
            // Any exception from showing the toast is discarded, so calling this can never fail.
            ToastWiget.show(tisp, Toast.LENGTH_SHORT);
        } catch (Exception e) {
        }
    }

}
