/*
 * Reacts to a switch-list callback by showing the fragment's banner pager when a matching enabled
 * entry is found; an error hides the pager, and a list with no match leaves it unchanged.
 */
package cn.welvonia.activity.tabfragment;

import android.view.View;

import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

class BannerSwitchListener implements ICommonListener {
    VoiceTabFragment fragment;

    @Override
    public void onSuccess(Object object) {
        checkBannerSwitch((List<SSResSwitchInfoDomain>) object);
    }

    public void checkBannerSwitch(List<SSResSwitchInfoDomain> result){
        if (result != null && result.size() > 0) {
            for(SSResSwitchInfoDomain switchInfoDomain:result){
                // An entry counts only when its code equals this fixed string and its state is 1;
                // the first match ends the scan.
                if("huaweibannerss1.75".equals(switchInfoDomain.getCode()) && 1 == switchInfoDomain.getState()){
                    fragment.pagerTopWidget.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    }

    @Override
    public void onError(Exception error) {
        fragment.pagerTopWidget.setVisibility(View.GONE);
    }
}
