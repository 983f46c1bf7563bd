/*
 * Marker interface with no members; T names the entity a DAO handles.
 */
package cn.welvonia.dao.imp;

public interface IDao<T> {
}
