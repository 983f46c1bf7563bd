/*
 * Each message operation returns void and reports its outcome only through the
 * SystemMessageCallback it receives, so callers get results from the callback hooks rather than
 * from return values.
 */
package cn.welvonia.dao.imp;

import cn.welvonia.dao.callbak.SystemMessageCallback;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserDomain;

/**
 * UserDomain data access, with the system messages stored for each user.
 */
public interface IUserDao extends IDao<UserDomain> {
    void saveSystemMessage(SystemMessageDomain systemMessageDomain, SystemMessageCallback callback);

    void loadSystemMessages(SystemMessageCallback callback);

    void markSystemMessagesRead(SystemMessageCallback callback);

    void deleteSystemMessage(SystemMessageDomain systemMessage, SystemMessageCallback callback);

    void clearSystemMessages(SystemMessageCallback callback);
}
