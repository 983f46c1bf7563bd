package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * Every call is asynchronous with a raw listener, so the compiler does not check result types.
 */
public interface IAudioService {

    void queryAudioById(long id, ICommonListener iCommonListener);
    void uploadAudioFile(long roomId, String chatRoomMemberList, int micNum, ICommonListener iCommonListener);
    /**
     * uid is a boxed Long and can be null, unlike the primitive ids in the other methods.
     */
    void queryAudioPage(final Long uid, int start, int length, ICommonListener iCommonListener);
    void getRecentAudio(String musicUrl, ICommonListener iCommonListener);
    void publishAudio(String musicTag, String color, int musicOnlineNumber, String topTag, String musicUrl, ICommonListener iCommonListener);
    void startPiaRecord(String featuredLabels, ICommonListener iCommonListener);
    void likeAudio(String title, ICommonListener iCommonListener);
    void playAudio(String color, ICommonListener iCommonListener);
}
