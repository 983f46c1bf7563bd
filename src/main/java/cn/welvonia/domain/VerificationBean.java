package cn.welvonia.domain;

import java.io.Serializable;

/**
 * 经纪人审核状态(只作为结果类型传递)
 */
public class VerificationBean implements Serializable {
}
