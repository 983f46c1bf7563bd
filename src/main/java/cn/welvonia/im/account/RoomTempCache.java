/*
 * Holds the state of the chat room the user is currently in: identifiers, mic and recording flags,
 * the enter-room result, a capped message list, and the observers and presenters the room screens
 * register. The constructor and clear both go through reset. reset blanks identifiers to empty
 * strings, clears messages, unobserves and drops every single-room presenter, and writes 0 to the
 * roomState key in AppConfig. reset leaves the observers, chat square presenter, volume, record
 * timer and shared song alone, so callers must replace or release those themselves.
 */
package cn.welvonia.im.account;

import cn.welvonia.activity.YYSGroupKRoomActivity;
import cn.welvonia.activity.ipresenter.ChatRoomMessaePresenter;
import cn.welvonia.activity.ipresenter.ChatSquarePresenter;
import cn.welvonia.activity.ipresenter.RadioChatRoomMessagePresenter;
import cn.welvonia.activity.ipresenter.SingleChatRoomMesPresenter;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMsgDomain;
import cn.welvonia.domain.MusicModelDomain;
import cn.welvonia.utils.AppConfig;

import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;

import java.util.ArrayList;
import java.util.List;

public class RoomTempCache {

    private boolean connected = false;
    private boolean recording = false;

    private ChatSquarePresenter chatSquarePresenter;
    private MusicModelDomain shareSongCurrentDomain;
    private int volume;
    private YYSGroupKRoomActivity.RecordTimer piaRecordTimer;

    /**
     * The four ordinary room observers and the four radio room observers below are only stored and
     * returned; nothing in this class registers, unregisters or clears them.
     */
    private ChatRoomMessaePresenter.OnlineObserver onlineObserver;
    private ChatRoomMessaePresenter.NotifyObserver notifyObserver;
    private ChatRoomMessaePresenter.StatusObserver statusObserver;
    private ChatRoomMessaePresenter.MsgObserve msgReceiver;

    private RadioChatRoomMessagePresenter.MsgObserve radioMsgReceiver;
    private RadioChatRoomMessagePresenter.NotifyObserver radioNotifyObserver;
    private RadioChatRoomMessagePresenter.StatusObserver radioStatusObserver;
    private RadioChatRoomMessagePresenter.OnlineObserver radioOnlineObserver;

    /**
     * Static, so these two are shared by every instance and survive reset.
     */
    public static String headdressUrlNormal = "headdressUrl_Normal";
    public static String headdressUrl;

    private boolean micLocked;//麦序锁定
    private boolean micClosed;//闭麦
    private int micState;//单人房麦状态, 2 = 静音
    private int shareSongStatus;//分享歌曲播放状态, 0 = 未播放

    public boolean isMicLocked() {
        return micLocked;
    }

    public void setMicLocked(boolean micLocked) {
        this.micLocked = micLocked;
    }

    public boolean isMicClosed() {
        return micClosed;
    }

    public void setMicClosed(boolean micClosed) {
        this.micClosed = micClosed;
    }

    public int getMicState() {
        return micState;
    }

    public void setMicState(int micState) {
        this.micState = micState;
    }

    public int getShareSongStatus() {
        return shareSongStatus;
    }

    public void setShareSongStatus(int shareSongStatus) {
        this.shareSongStatus = shareSongStatus;
    }

    // 当前用户是否房主
    public boolean isRoomOwner() {
        // True only when the enter result and its room info are present, an account is set in
        // AccountCache, and that account equals the room's creator; before entering a room it is
        // false.
        return yunxinRoomInfo != null && yunxinRoomInfo.getRoomInfo() != null
                && AccountCache.getAccount() != null
                && AccountCache.getAccount().equals(yunxinRoomInfo.getRoomInfo().getCreator());
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public ChatSquarePresenter getChatSquarePresenter() {
        return chatSquarePresenter;
    }

    public void setChatSquarePresenter(ChatSquarePresenter chatSquarePresenter) {
        this.chatSquarePresenter = chatSquarePresenter;
    }

    public MusicModelDomain getShareSongCurrentDomain() {
        return shareSongCurrentDomain;
    }

    public void setShareSongCurrentDomain(MusicModelDomain shareSongCurrentDomain) {
        this.shareSongCurrentDomain = shareSongCurrentDomain;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * The cache only hands the timer back; nothing here stops or clears it.
     */
    public YYSGroupKRoomActivity.RecordTimer getPiaRecordTimer() {
        return piaRecordTimer;
    }

    public void setPiaRecordTimer(YYSGroupKRoomActivity.RecordTimer piaRecordTimer) {
        this.piaRecordTimer = piaRecordTimer;
    }

    public ChatRoomMessaePresenter.OnlineObserver getOnlineObserver() {
        return onlineObserver;
    }

    public void setOnlineObserver(ChatRoomMessaePresenter.OnlineObserver onlineObserver) {
        this.onlineObserver = onlineObserver;
    }

    public ChatRoomMessaePresenter.NotifyObserver getNotifyObserver() {
        return notifyObserver;
    }

    public void setNotifyObserver(ChatRoomMessaePresenter.NotifyObserver notifyObserver) {
        this.notifyObserver = notifyObserver;
    }

    public ChatRoomMessaePresenter.StatusObserver getStatusObserver() {
        return statusObserver;
    }

    public void setStatusObserver(ChatRoomMessaePresenter.StatusObserver statusObserver) {
        this.statusObserver = statusObserver;
    }

    public ChatRoomMessaePresenter.MsgObserve getMsgReceiver() {
        return msgReceiver;
    }

    public void setMsgReceiver(ChatRoomMessaePresenter.MsgObserve msgReceiver) {
        this.msgReceiver = msgReceiver;
    }

    public RadioChatRoomMessagePresenter.MsgObserve getRadioMsgReceiver() {
        return radioMsgReceiver;
    }

    public void setRadioMsgReceiver(RadioChatRoomMessagePresenter.MsgObserve radioMsgReceiver) {
        this.radioMsgReceiver = radioMsgReceiver;
    }

    public RadioChatRoomMessagePresenter.OnlineObserver getRadioOnlineObserver() {
        return radioOnlineObserver;
    }

    public void setRadioOnlineObserver(RadioChatRoomMessagePresenter.OnlineObserver radioOnlineObserver) {
        this.radioOnlineObserver = radioOnlineObserver;
    }

    public RadioChatRoomMessagePresenter.NotifyObserver getRadioNotifyObserver() {
        return radioNotifyObserver;
    }

    public void setRadioNotifyObserver(RadioChatRoomMessagePresenter.NotifyObserver radioNotifyObserver) {
        this.radioNotifyObserver = radioNotifyObserver;
    }

    public RadioChatRoomMessagePresenter.StatusObserver getRadioStatusObserver() {
        return radioStatusObserver;
    }

    public void setRadioStatusObserver(RadioChatRoomMessagePresenter.StatusObserver radioStatusObserver) {
        this.radioStatusObserver = radioStatusObserver;
    }

    private String channelName;//房间默认转换后频道名称
    private String roomId;//房间默认转换后id
    private String yunxinId;//网易云信ID

    /**
     * Server-side room details; setCollectState and setCallSurplus write into it and do nothing
     * while it is null.
     */
    private ChatRoomInfoDomain chatRoomInfoDomain;

    public String getRoomImage() {
        return roomImage;
    }

    public EnterChatRoomResultData getYunxinRoomInfo() {
        return yunxinRoomInfo;
    }

    public void setYunxinRoomInfo(EnterChatRoomResultData yunxinRoomInfo) {
        this.yunxinRoomInfo = yunxinRoomInfo;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public String getSeatNum() {
        return seatNum;
    }

    public void setSeatNum(String seatNum) {
        this.seatNum = seatNum;
    }

    /**
     * The result of entering the room through the SDK; isRoomOwner reads the creator from it.
     */
    private EnterChatRoomResultData yunxinRoomInfo;

    private String receiverAccount;

    private String roomName;
    private String roomImage;//房间图片
    private String seatNum;//座位号

    private String bossAccid;
    private String bossAvatar;

    /**
     * Field initializers run before this body, so msgLists and the presenter list already exist
     * when reset clears them; the call also writes roomState to AppConfig on every construction.
     */
    public RoomTempCache() {
        reset();
    }


    public String getReceiverAccount() {
        return receiverAccount;
    }

    public void setReceiverAccount(String masterId) {
        this.receiverAccount = masterId;
    }

    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    /**
     * reset sets this to -1, so -1 is the value before any status has been set.
     */
    private int roomStatus;


    public ChatRoomInfoDomain getChatRoomInfoDomain() {
        return chatRoomInfoDomain;
    }

    public void setChatRoomInfoDomain(ChatRoomInfoDomain chatRoomInfoDomain) {
        this.chatRoomInfoDomain = chatRoomInfoDomain;
    }

    /**
     * Stores the long as-is; while no room details are set, the call has no effect.
     */
    public void setCollectState(long collectStatue) {
        if (chatRoomInfoDomain != null) {
            chatRoomInfoDomain.setRoomIsCollect(collectStatue);
        }
    }

    public void setCallSurplus(long callSurplus) {
        if (chatRoomInfoDomain != null) {
            chatRoomInfoDomain.setCallSurplusSecond(callSurplus);
        }
    }

    public String getYunxinId() {
        return yunxinId;
    }

    public void setYunxinId(String yunxinId) {
        this.yunxinId = yunxinId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    //    房主头像
    public String getBossAvatar() {
        return bossAvatar;
    }

    public void setBossAvatar(String bossAvatar) {
        this.bossAvatar = bossAvatar;
    }

    //    房主id
    public String getBossAccid() {
        return bossAccid;
    }

    public void setBossAccid(String bossAccid) {
        this.bossAccid = bossAccid;
    }

    /**
     * Returns the held list itself, so changes a caller makes show up in this cache.
     */
    public List<ChatRoomMsgDomain> getMsgLists() {
        return msgLists;
    }

    /**
     * The given list becomes the one that addMsg, clearMsgs and reset work on; reset and addMsg
     * use it directly, so it must not be null.
     */
    public void setMsgLists(List<ChatRoomMsgDomain> msgLists) {
        this.msgLists = msgLists;
    }

    /**
     * Adds rather than replaces: each presenter given here is kept until releaseSinglePresenters
     * unobserves it.
     */
    public void setSingleChatRoomMesPres(SingleChatRoomMesPresenter singleChatRoomMesPres) {
        this.singleChatRoomMesPresenters.add(singleChatRoomMesPres);
    }

    /**
     * Does exactly what reset does.
     */
    public void clear() {
        reset();
    }

    public void reset() {
        yunxinRoomInfo = null;
        // Identifiers become empty strings rather than null, so after reset their getters return
        // "".
        channelName = "";
        roomId = "";
        yunxinId = "";
        receiverAccount = "";
        roomName = "";
        roomImage = "";
        seatNum = "";
        bossAvatar = "";
        bossAccid = "";
        chatRoomInfoDomain = null;
        roomStatus = -1;
        msgLists.clear();
        // Each stored single-room presenter is unobserved and removed here, so the next room
        // starts with an empty presenter list.
        releaseSinglePresenters();
        connected = false;
        recording = false;
        micLocked = false;
        micClosed = false;
        micState = 0;
        shareSongStatus = 0;
        // A persistent side effect: every reset, including the one in the constructor, writes 0
        // under roomState in AppConfig.
        AppConfig.setIntByKey("roomState", 0);
    }

    /**
     * Chat messages for the room, filled only through addMsg's type filter unless replaced by
     * setMsgLists.
     */
    private List<ChatRoomMsgDomain> msgLists = new ArrayList<>();


    /**
     * Presenters registered through setSingleChatRoomMesPres and released from the front by
     * releaseSinglePresenters.
     */
    private List<SingleChatRoomMesPresenter> singleChatRoomMesPresenters = new ArrayList<>();

    // Only certain message types are kept; the oldest is dropped once the list grows past 150
    public void addMsg(ChatRoomMsgDomain msg) {

        // A message whose type is not one of these eight values is dropped without notice.
        if (msg.getMsgType() == 0 || msg.getMsgType() == 3 || msg.getMsgType() == 5 ||
                msg.getMsgType() == 8 || msg.getMsgType() == 15 || msg.getMsgType() == 14
                || msg.getMsgType() == 16 || msg.getMsgType() == 18) {
            // The size is checked before adding, so the list tops out at 151: at 150 nothing is
            // removed and the add makes 151; at 151 the oldest entry goes and the add brings it
            // back to 151.
            if (msgLists.size() > 150) {
                msgLists.remove(0);
            }
            msgLists.add(msg);
        }
    }

    public void clearMsgs() {
        if (msgLists.size() > 0) {
            msgLists.clear();
        }
    }

    public void releaseSinglePresenters() {
        if (singleChatRoomMesPresenters != null && singleChatRoomMesPresenters.size() > 0) {
            // The loop always takes the head: it calls unobserveRoom on it, then removes it, until
            // the list is empty, so each presenter is unobserved once and then forgotten.
            while (singleChatRoomMesPresenters.size() > 0) {
                singleChatRoomMesPresenters.get(0).unobserveRoom();
                singleChatRoomMesPresenters.remove(0);
            }
        }
    }

    @Override
    public String toString() {
        // msgLists is printed in full, so the output grows with the message list, up to 151
        // entries.
        return "RoomTempCache{" +
                "channelName='" + channelName + '\'' +
                ", roomId='" + roomId + '\'' +
                ", yunxinId='" + yunxinId + '\'' +
                ", chatRoomInfoDomain=" + chatRoomInfoDomain +
                ", receiverAccount='" + receiverAccount + '\'' +
                ", roomName='" + roomName + '\'' +
                ", seatNum='" + seatNum + '\'' +
                ", roomImage='" + roomImage + '\'' +
                ", bossAccid='" + bossAccid + '\'' +
                ", bossAvatar='" + bossAvatar + '\'' +
                ", msgLists='" + msgLists + '\'' +
                ", singleChatRoomPres='" + singleChatRoomMesPresenters + '\'' +
                '}';
    }
}
