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

/**
 * Every method except getLoginKey returns void and takes a listener as its last argument. Callers
 * get outcomes only through that listener and must not expect a result right after the call
 * returns.
 */
public interface IAccountService {
    void getProfitRecords(int pageNo, int pageSize, int status, ICommonListener<List<AccountWithdrawModelDomain>> listener);
    void sumAccountAmount(int accountType, int status, long startTime, long endTime, ICommonListener<Long> listener);
    void getOrderRevenueDetail(int pageNo, int pageSize, ICommonListener<List<OrderRevenueDetailModelDomain>> listener);
    /**
     * This listener is raw, so the compiler does not check what it receives. The same holds for
     * every other raw-listener method here.
     */
    void applyAccountAction(int action, int accountType, String accountId, ICommonListener listener);
    void countByType(int accountType, long startTime, ICommonListener<Long> listener);
    void getSystemMessages(long startTime, ICommonListener<List<SystemMessageDomain>> listener);
    void getMoneyInfo(ICommonListener<MoneyDomain> listener);
    /**
     * accountId is a boxed Long here and in the unbind, freeze, unfreeze and status calls, so null
     * compiles. Elsewhere account ids are Strings.
     */
    void cancelAccountById(Long accountId, ICommonListener listener);
    void transferToAccount(String targetAccountId, long amount, ICommonListener listener);
    void bindAccount(String accountType, ICommonListener listener);
    /**
     * amount is a boxed Integer, unlike the long amounts in transferToAccount and
     * createAccountOrder, so it can be null and must fit the int range.
     */
    void submitWithdrawRequest(String withdrawAccountType, Integer amount, ICommonListener listener);
    void verifyAccountCode(String accountType, String code, ICommonListener listener);
    void saveAccountDetail(String name, String realName, String account, ICommonListener listener);
    /**
     * Nine positional arguments, seven of them Strings, so a swap still compiles; keep the
     * declared order. amount is boxed and can be null, while flag is a primitive int.
     */
    void submitWithdrawApplication(String accountId, String accountName, String accountType, Integer amount, String callbackMethod, String callbackUrl, String registerCode, int flag, ICommonListener listener);
    void createAccountOrder(String orderNo, String goodsId, String goodsName, String notifyUrl, long amount, ICommonListener<Long> listener);
    void register(String bankAccountType, String bankCode, String bankAccount, String bankAddress, ICommonListener listener);
    void getRewardExpendDetail(int pageNo, int pageSize, ICommonListener<List<RewardDetailModelDomain>> listener);
    void queryBankCards(ICommonListener<List<UserBankCardInfoModelDomain>> listener);
    void getUserInfo(Long accountId, ICommonListener listener);
    void queryBankList(String head, ICommonListener<List<BankListModelDomain>> listener);
    void resetPassword(String accountType, String account, String accountName, ICommonListener listener);
    void updateBankCard(String code, String bankCode, String realName, String bankType, ICommonListener listener);
    void getRewardIncomeDetail(int accountType, int reason, ICommonListener<List<RewardDetailModelDomain>> listener);
    void getAlipayAccounts(ICommonListener<List<UserZhifubaoInfoModelDomain>> listener);
    void checkAccountStatus(Long accountId, ICommonListener<Boolean> listener);
    void queryAccountTotal(String accountId, ICommonListener<Long> listener);
    void submitIdentityAuth(String openId, String nickname, String balance, ICommonListener listener);
    void bindZhifubaoAccount(String accountName, String accountId, String totalAmount, String remark, ICommonListener<Long> listener);
    void queryBalanceDetails(int pageNo, int pageSize, ICommonListener<List<MyBalanceDetailModelDomain>> listener);
    void getAccountBalance(ICommonListener<Long> listener);
    void freezeAccountById(Long accountId, ICommonListener listener);
    void queryAccountIncome(String accountType, ICommonListener<Long> listener);
    void queryDiamondDetails(int page, int timeWay, ICommonListener<List<MyDiamondDetailModelDomain>> listener);
    void getIdAuthInfo(ICommonListener listener);
    void unfreezeAccountById(Long accountId, ICommonListener listener);
    void getStrangers(String accountType, ICommonListener<List<StrangerModelDomain>> listener);
    void refreshAccount(ICommonListener listener);
    /**
     * The only synchronous member: the key is returned directly, not through a listener.
     */
    String getLoginKey();
}
