/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package cn.welvonia.agora;

public class AgoraConfig
{
}
