package cn.welvonia.domain;

import java.util.List;

/**
 * 内容为列表的接口返回: {"code":0,"message":"...","content":[...]}
 */
public class CommonListDomain<T> extends CommonDomain<List<T>> {
}
