/*
 * Public class with no fields, constructors or methods.
 */
package cn.welvonia.utils;

public class FileSizeType {
}
