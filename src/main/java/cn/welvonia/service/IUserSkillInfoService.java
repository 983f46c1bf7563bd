/*
 * Declares skill queries and a save call, each returning void and reporting through an untyped
 * listener.
 */
package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

public interface IUserSkillInfoService {

    void queryUserSkills(ICommonListener iCommonListener);
    void queryUserSkillById(String skillId, ICommonListener iCommonListener);
    /**
     * Eight positional values: five Strings, two ints and a double price; keep the declared order.
     */
    void saveUserSkill(String audioUrl, String videoUrl, int skillTypeId, String skillCoverFull,
                       String skillCover, int audioDuration, double price, String skillDes,
                       ICommonListener iCommonListener);
}
