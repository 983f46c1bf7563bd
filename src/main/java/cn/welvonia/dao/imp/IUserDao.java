package cn.welvonia.dao.imp;

import cn.welvonia.domain.UserDomain;

/**
 * Marker for UserDomain data access; adds nothing beyond what IDao declares.
 */
public interface IUserDao extends IDao<UserDomain> {
}
