/*
 * Carries one event whose int state, fixed at construction, picks the kind, while the int, long,
 * String and Object slots carry whatever data that kind needs.
 */
package cn.welvonia.domain;

/**
 * EventBus 事件: state 区分事件类型, 其余为携带的数据
 */
public class MessageEvent {
    /**
     * state has no setter, so an event's kind cannot change after the constructor; the payload
     * slots start as 0 or null and are filled by setters afterwards.
     */
    private int state;
    private int eventInt;
    private long eventLong;
    private String eventStr;
    private Object obj;

    public MessageEvent(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public int getEventInt() {
        return eventInt;
    }

    public void setEventInt(int eventInt) {
        this.eventInt = eventInt;
    }

    public void setEventLong(long eventLong) {
        this.eventLong = eventLong;
    }

    public String getEventStr() {
        return eventStr;
    }

    public void setEventStr(String eventStr) {
        this.eventStr = eventStr;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
