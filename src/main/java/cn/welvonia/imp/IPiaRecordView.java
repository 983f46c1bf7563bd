/*
 * Screen steps of a recording: prepare, too-short, finish and discard dialogs, cover picking,
 * publishing, room updates from messages, and being kicked.
 */
package cn.welvonia.imp;

/**
 * 配音录制的各个阶段
 */
public interface IPiaRecordView {
    void showRecordPrepare();

    void showRecordTooShortDialog();

    void showFinishRecordDialog();

    void showDiscardRecordDialog();

    void pickCoverImage();

    void publishRecord(String theme, int visibility, String coverUrl, String audioUrl);

    void updateRoomFromMessage(String musicLrc, int musicId, String musicLinks);

    void onKicked(int state);
}
