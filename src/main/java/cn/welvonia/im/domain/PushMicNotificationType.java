/*
 * Declares an empty public class with no fields, constants or methods.
 */
package cn.welvonia.im.domain;

public class PushMicNotificationType {
}
