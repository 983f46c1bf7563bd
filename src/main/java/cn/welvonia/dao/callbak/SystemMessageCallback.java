/*
 * Abstract listener for load, refresh and paging phases, plus result, empty, failure and
 * network-error outcomes; every method is empty, so subclasses override only the events they
 * handle.
 */
package cn.welvonia.dao.callbak;

import cn.welvonia.domain.SystemMessageDomain;

import java.util.List;

public abstract class SystemMessageCallback {
    public void onLoadStart() {
    }

    public void onLoadFinish() {
    }

    public void onMessagesLoaded(List<SystemMessageDomain> domains) {
    }

    public void onLoadFailed() {
    }
    public void onRefreshStart() {
    }

    public void onRefreshFinish() {
    }
    public void onEmpty() {
    }
    public void onNetworkError() {
    }

    public void onPageStart() {
    }

    public void onPageFinish() {
    }
}
