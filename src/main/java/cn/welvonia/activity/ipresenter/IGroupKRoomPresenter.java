/*
 * Package-private contract with a single method that returns the current room control account as a
 * String.
 */
package cn.welvonia.activity.ipresenter;

interface IGroupKRoomPresenter {
    String getCurRoomControlAccount();
}
