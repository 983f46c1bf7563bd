/*
 * Declares the account operations, such as balances, withdrawals, bank and Alipay binding, phone
 * and password changes, profile edits and message queries. Every method except getLoginKey returns
 * void and hands its outcome to the ICommonListener passed last, so callers must react inside that
 * callback instead of reading a return value. Where the listener is parameterised, its type
 * argument fixes the result shape, for example Long for getAccountBalance and a List of domain
 * objects for the paged detail queries. Raw listeners leave the result untyped, and the receiver
 * has to cast it.
 */
package cn.welvonia.service;

import cn.welvonia.domain.AccountWithdrawModelDomain;
import cn.welvonia.domain.BankListModelDomain;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.MyBalanceDetailModelDomain;
import cn.welvonia.domain.MyDiamondDetailModelDomain;
import cn.welvonia.domain.OrderRevenueDetailModelDomain;
import cn.welvonia.domain.RewardDetailModelDomain;
import cn.welvonia.domain.StrangerModelDomain;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserBankCardInfoModelDomain;
import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.imp.ICommonListener;

import java.util.List;

public interface IAccountService {
    /**
     * Pages by start and limit, while getOrderRevenueDetail and the other detail queries page by
     * offset and limit.
     */
    void getProfitRecords(int start, int limit, int state, ICommonListener<List<AccountWithdrawModelDomain>> listener);
    /**
     * cardId and num are adjacent longs, and fromType and toType are adjacent ints, so either pair
     * passed reversed still compiles.
     */
    void sumAccountAmount(int fromType, int toType, long cardId, long num, ICommonListener<Long> listener);
    void getOrderRevenueDetail(int offset, int limit, ICommonListener<List<OrderRevenueDetailModelDomain>> listener);
    void searchUsers(int start, int limit, String keyword, ICommonListener listener);
    void countByType(int type, long commodityId, ICommonListener<Long> listener);
    /**
     * publishDate is a long, while queryBadWords, queryBankList and queryRmbCharmRate take their
     * timeStamp as a String.
     */
    void getSystemMessages(long publishDate, ICommonListener<List<SystemMessageDomain>> listener);
    void getMoneyInfo(ICommonListener<MoneyDomain> listener);
    /**
     * type is a boxed Long here, as the ids are in the received-gift, red-packet push and
     * heartbeat calls, so null compiles. Elsewhere account ids are Strings.
     */
    void queryBanners(Long type, ICommonListener listener);
    void updateVoiceSign(String audioInfo, long duration, ICommonListener listener);
    void queryBadWords(String timeStamp, ICommonListener listener);
    /**
     * type is a boxed Integer, unlike the long values in updateVoiceSign and
     * saveBankCard, so it can be null and must fit the int range.
     */
    void sendSmsCode(String mobile, Integer type, ICommonListener listener);
    void bindPhone(String mobile, String code, ICommonListener listener);
    /**
     * Has the same three-String signature as resetPassword, so calling the wrong one of the two
     * compiles without complaint.
     */
    void resetForgottenPassword(String mobile, String code, String password, ICommonListener listener);
    /**
     * Nine positional arguments, seven of them Strings, so a swap still compiles; keep the
     * declared order. sex is boxed and can be null, while duration is a primitive int.
     */
    void editUserInfo(String nickname, String profilePath, String bgPath, Integer sex, String birthday, String info, String audioInfo, int duration, ICommonListener listener);
    /**
     * The four identity and contact values are Strings in a row and bankId is a primitive long;
     * the Long result comes back through the listener.
     */
    void saveBankCard(String name, String certNo, String bankCard, String mobile, long bankId, ICommonListener<Long> listener);
    void register(String mobile, String password, String code, String machineCode, ICommonListener listener);
    void getRewardExpendDetail(int offset, int limit, ICommonListener<List<RewardDetailModelDomain>> listener);
    void queryBankCards(ICommonListener<List<UserBankCardInfoModelDomain>> listener);
    void getUserInfo(Long accountId, ICommonListener listener);
    void queryBankList(String timeStamp, ICommonListener<List<BankListModelDomain>> listener);
    void resetPassword(String mobile, String code, String password, ICommonListener listener);
    /**
     * All four values are Strings, so mixing up oldMobile and newMobile, or password and code,
     * still compiles.
     */
    void changeBoundPhone(String oldMobile, String password, String newMobile, String code, ICommonListener listener);
    void getRewardIncomeDetail(int offset, int limit, ICommonListener<List<RewardDetailModelDomain>> listener);
    void getAlipayAccounts(ICommonListener<List<UserZhifubaoInfoModelDomain>> listener);
    /**
     * ssId is boxed and can be null; the outcome arrives as a Boolean through the listener.
     */
    void sendHeartbeat(Long ssId, ICommonListener<Boolean> listener);
    void queryRmbCharmRate(String timeStamp, ICommonListener<Long> listener);
    void submitIdentityAuth(String realName, String identityNo, String ids, ICommonListener listener);
    /**
     * Four Strings in a row, so their order is not checked by the compiler.
     */
    void bindZhifubaoAccount(String zhifubao, String name, String identityNo, String mobile, ICommonListener<Long> listener);
    void queryBalanceDetails(int offset, int limit, ICommonListener<List<MyBalanceDetailModelDomain>> listener);
    void getAccountBalance(ICommonListener<Long> listener);
    void queryReceivedGifts(Long ssId, ICommonListener listener);
    void submitFeedback(String content, ICommonListener<Long> listener);
    void queryDiamondDetails(int offset, int limit, ICommonListener<List<MyDiamondDetailModelDomain>> listener);
    void getIdAuthInfo(ICommonListener listener);
    void pushRedPacketToFan(Long toSsId, ICommonListener listener);
    void getStrangers(String timeStampNow, ICommonListener<List<StrangerModelDomain>> listener);
    void pushRedPacketToFans(ICommonListener listener);
    /**
     * The only synchronous member: it returns the key directly, without a listener.
     */
    String getLoginKey();
}
