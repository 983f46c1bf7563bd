/*
 * Turns a report reply into a toast on the RadioKRoomPresenter and passes the outcome to the
 * wrapped listener. A reply of exactly 1 shows the success toast and forwards it to the listener's
 * onSuccess. A null or any other value shows the failure toast and calls neither listener method.
 * An error shows the failure toast and is forwarded to onError.
 */
package cn.welvonia.activity.ipresenter;

import cn.welvonia.imp.ICommonListener;

class ReportResultListener implements ICommonListener{
    ICommonListener listener;
    RadioKRoomPresenter presenter;

    @Override
    public void onSuccess(Object data) {
        handleReportResult((Long)data);
    }

    public void handleReportResult(Long status){
        if(status != null && status == 1) {
            presenter.showToast("举报成功");
            listener.onSuccess(status);
        }else{
            presenter.showToast("举报失败");
        }
    }

    @Override
    public void onError(Exception e) {
        presenter.showToast("举报失败");
        listener.onError(e);
    }
}
