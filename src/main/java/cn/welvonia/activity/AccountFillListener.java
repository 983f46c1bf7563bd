/*
 * Copies the last record of a success-callback list into the alipay account and name inputs of its
 * YYSBindAlipayActivity; errors are ignored.
 */
package cn.welvonia.activity;

import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

class AccountFillListener implements ICommonListener {

    YYSBindAlipayActivity activity;

    @Override
    public void onSuccess(Object d) {
        fillFields((List<UserZhifubaoInfoModelDomain>) d);
    }

    public void fillFields(List<UserZhifubaoInfoModelDomain> dataList) {
        // An empty list leaves both inputs unchanged; the activity field must already be set when
        // this runs.
        if (dataList.size() > 0) {
            UserZhifubaoInfoModelDomain last=dataList.get(dataList.size() - 1);
            activity.alipayAccountInput.setText(last.getZhifubao());
            activity.nameInput.setText(last.getName());
        }
    }

    @Override
    public void onError(Exception e) {

    }
}
