/*
 * An empty interface: it declares no methods for implementers to provide.
 */
package cn.welvonia.service;

public interface IUserPhotoService {
}
