/*
 * Receives the DemandedSongDomain that was selected.
 */
package cn.welvonia.imp;

import cn.welvonia.domain.DemandedSongDomain;

/**
 * 选中一首伴奏
 */
public interface SelectedKtvSongCallBack {
    void onSongSelected(DemandedSongDomain song);
}
