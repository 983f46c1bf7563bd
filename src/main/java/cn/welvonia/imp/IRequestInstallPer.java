/*
 * Opens the system settings page for install-from-unknown-sources permission.
 */
package cn.welvonia.imp;

/**
 * 打开设置中的未知来源安装权限页
 */
public interface IRequestInstallPer {
    void openInstallPermissionSettings();
}
