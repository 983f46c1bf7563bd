/*
 * Static helpers that post show (9002), hide (9003) and close (9004) events on the default
 * EventBus. Callers need no reference to the overlay service, and the events only act if that
 * service is registered.
 */
package cn.welvonia.activity.service.util;

import cn.welvonia.domain.MessageEvent;

import org.greenrobot.eventbus.EventBus;

public class FlowWindowUtil {

    /**
     * 请求显示悬浮窗口
     */
    public static final void requestShowFlowWindow() {
        MessageEvent event = new MessageEvent(9002);
        EventBus.getDefault().post(event);
    }

    /**
     * 请求隐藏悬浮窗口
     */
    public static final void requestHideFlowWindow() {
        MessageEvent event = new MessageEvent(9003);
        EventBus.getDefault().post(event);
    }

    /**
     * 请求关闭悬浮窗口
     */
    public static final void requestCloseFlowWindow() {
        MessageEvent event = new MessageEvent(9004);
        EventBus.getDefault().post(event);
    }

}
