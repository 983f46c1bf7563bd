package cn.welvonia.imp;

/**
 * 安装权限申请后继续初始化
 */
public interface IRequestInstallPer {
    void initWorkerThread2();
}
