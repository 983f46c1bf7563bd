package cn.welvonia.imp;

/**
 * 配音录制的各个阶段
 */
public interface IPiaRecordView {
    void showRecordPrepare();

    void showRecordStart();

    void showRecordPause();

    void showRecordStop();

    void showRecordComplete();

    void showRecordResult(String name, int second, String imgUrl, String audio);

    void updateRoomFromMessage(String musicLrc, int musicId, String musicLinks);

    void onKicked(int state);
}
