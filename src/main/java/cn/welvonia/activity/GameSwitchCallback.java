/*
 * Shows or hides the game entry on a YYSMyActivity from a list of switch records. A success casts
 * the result to a list and hands it to handleSwitchList, while an error hides gameLayout. It
 * writes the activity's package-visible gameLayout, gameImage and gameSwitchInfo directly, so
 * activity must be set before either callback runs.
 */
package cn.welvonia.activity;

import android.view.View;

import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.utils.ImageLoader;

import java.util.List;

class GameSwitchCallback implements ICommonListener {

    YYSMyActivity activity;

    @Override
    public void onSuccess(Object obj) {
        List<SSResSwitchInfoDomain> list = (List<SSResSwitchInfoDomain>) obj;
        this.handleSwitchList(list);
    }

    @Override
    public void onError(Exception error) {
        activity.gameLayout.setVisibility(View.GONE);
    }

    public void handleSwitchList(List<SSResSwitchInfoDomain> list) {
        if (null != list && list.size() > 0) {
            // Only the first record with code "game" and state 1 is used; a null, empty or
            // matchless list leaves the layout and gameSwitchInfo unchanged.
            for(SSResSwitchInfoDomain eachdata:list){
                if ("game".equals(eachdata.getCode())
                        && 1 == eachdata.getState()) {

                    activity.gameSwitchInfo = eachdata;

                    activity.gameLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadUrl(activity, eachdata.getImageUrl(), 0, activity.gameImage);
                    break;
                }
            }
        }
    }
}
