/*
 * Declares an empty class with no fields, methods or constructors.
 */
package cn.welvonia.service.util;

public class ParamsUtil{}
