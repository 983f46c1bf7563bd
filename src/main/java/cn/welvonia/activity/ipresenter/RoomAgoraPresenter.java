package cn.welvonia.activity.ipresenter;

public class RoomAgoraPresenter {
    /**
     * Package-visible so RoomCommandObserver can compare incoming commands against it.
     */
    String roomId;

}
