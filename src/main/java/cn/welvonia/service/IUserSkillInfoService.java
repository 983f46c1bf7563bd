package cn.welvonia.service;

import cn.welvonia.imp.ICommonListener;

/**
 * saveUserSkill takes eight positional arguments of mixed types. Adjacent Strings can be swapped
 * without a compile error.
 */
public interface IUserSkillInfoService {

    void queryUserSkills(ICommonListener iCommonListener);
    void queryUserSkillByUser(String skillId, ICommonListener iCommonListener);
    void saveUserSkill(String gender, String picUrl, int docId, String nickName,
                       String skills, int professionalSkills, double memberSkill, String groupSkill,
                       ICommonListener iCommonListener);
}
