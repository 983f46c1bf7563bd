/*
 * Declares one paged query whose result arrives as a List of MusicModelForServiceDomain through
 * the listener.
 */
package cn.welvonia.service;

import cn.welvonia.domain.MusicModelForServiceDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IShareSongService {

    void queryShareSongList(int offset, int count, ICommonListener<List<MusicModelForServiceDomain>> iCommonListener);
}
