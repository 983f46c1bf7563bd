/*
 * Declares an empty public class with no members.
 */
package cn.welvonia.utils;

public class NotificationUtil {
}
