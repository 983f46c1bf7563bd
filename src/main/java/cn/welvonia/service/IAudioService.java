package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * Every call is asynchronous with a raw listener, so the compiler does not check result types.
 */
public interface IAudioService {

    void deleteAudio(long audioId, ICommonListener iCommonListener);
    void updateAudioVisibility(long audioId, String crId, int visibility, ICommonListener iCommonListener);
    /**
     * userId is a boxed Long and can be null, unlike the primitive ids in the other methods.
     */
    void queryAudioPage(final Long userId, int offset, int count, ICommonListener iCommonListener);
    void getRecentAudio(String crId, ICommonListener iCommonListener);
    void publishAudio(String crId, String theme, int visibility, String audioCoverUrl, String audioUrl, ICommonListener iCommonListener);
    void startPiaRecord(String crId, ICommonListener iCommonListener);
    void endPiaRecord(String crId, ICommonListener iCommonListener);
    void cancelPiaRecord(String crId, ICommonListener iCommonListener);
}
