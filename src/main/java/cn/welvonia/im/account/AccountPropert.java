/*
 * Thin static pass-through that stores and reads the user's account and token through AppConfig,
 * adding no logic of its own.
 */
package cn.welvonia.im.account;

import cn.welvonia.utils.AppConfig;

public class AccountPropert {

    public static void setUserAccount(String userAccount) { AppConfig.setUserAccount(userAccount);}

    public static String getUserAccount() { return AppConfig.getUserAccount();}

    public static void setUserToken(String token) { AppConfig.setUserToken(token);}

    public static String getUserToken() { return AppConfig.getUserToken();}

}
