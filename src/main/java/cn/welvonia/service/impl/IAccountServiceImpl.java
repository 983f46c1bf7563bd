/*
 * Client-side gateway to account-related HTTP endpoints, covering banners, word lists, user
 * search, SMS codes, registration, phone binding, passwords, profile edits, wallet and payout
 * records, bank and Zhifubao accounts, identity checks, feedback, heartbeats, gifts and red
 * packets. Each request method follows one path: it joins the request values, passes that string
 * to CheckSumUtils.getCheckSum, builds a POST with OkHttpUtils (filling a URL template with
 * String.format where needed), sends the checksum as a header and hands the parsed CommonDomain
 * reply to a listener. Calls made for the signed-in user first read the login key through
 * getLoginKey, which depends on the Sheng singleton's current user. Request results reach the
 * caller only through ICommonListener callbacks. The single shared instance comes from
 * getInstance.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;
import android.widget.Toast;

import cn.welvonia.Sheng;
import cn.welvonia.domain.AccountWithdrawModelDomain;
import cn.welvonia.domain.BankListModelDomain;
import cn.welvonia.domain.BannerDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.MessageEvent;
import cn.welvonia.domain.MoneyDomain;
import cn.welvonia.domain.MyBalanceDetailModelDomain;
import cn.welvonia.domain.MyDiamondDetailModelDomain;
import cn.welvonia.domain.OrderRevenueDetailModelDomain;
import cn.welvonia.domain.RewardDetailModelDomain;
import cn.welvonia.domain.StrangerModelDomain;
import cn.welvonia.domain.SystemMessageDomain;
import cn.welvonia.domain.UserBankCardInfoModelDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.domain.UserIdAuthBean;
import cn.welvonia.domain.UserZhifubaoInfoModelDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.httputils.request.PostRequest;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IAccountService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;
import cn.welvonia.utils.MD5Utils;
import cn.welvonia.utils.MyUtils;
import cn.welvonia.widget.ToastWiget;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no per-request state. Each request method builds a fresh PostRequest and its own anonymous
 * ResponseCallBack, so separate calls share nothing inside this class except the singleton
 * reference.
 */
public class IAccountServiceImpl implements IAccountService {
    /**
     * The private constructor makes getInstance the only way for outside code to obtain an object
     * of this class.
     */
    private IAccountServiceImpl() {
    }

    /**
     * Shared instance handed out by getInstance; it stays null until the first call.
     */
    private static IAccountService instance = null;

    int firstType = 1;
    int secondType = 2;
    int thirdType = 3;
    int fourthType = 4;

    /**
     * Returns the shared instance. The first time the field is found null, it constructs the
     * object inside a lock on the class object; later calls return the stored object unchanged.
     * Callers receive it typed as the IAccountService interface.
     */
    public static IAccountService getInstance() {
        if (instance == null) {
            synchronized (IAccountServiceImpl.class) {
                instance = new IAccountServiceImpl();
            }
        }
        return instance;
    }

    /**
     * Fetches the banner list for a type. The checksum is computed over the type alone, and type
     * is sent as a body parameter through String.valueOf, so a null type is sent as the text
     * "null". A verified reply passes its list to onSuccess. A null or unverified reply yields
     * onError with a fresh Exception, and a transport failure forwards the original exception.
     */
    @Override
    public void queryBanners(Long type, final ICommonListener iCommonListener) {
        // The checksum input holds only the values listed here, in this order. Body parameters are
        // added separately, so a parameter added to the request but not to this call stays outside
        // the checksum.
        String signData = CheckSumUtils.joinWithAmpersand(type);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        // The tag is the unformatted URL constant rather than a per-call value, so every request
        // of this kind carries the same tag whatever values it sends.
        PostRequest request = OkHttpUtils.post(HttpURL.bannerListUrl).tag(HttpURL.bannerListUrl).params("type", String.valueOf(type));
        // The generic type of the callback fixes the shape the reply is parsed into, here a list
        // of banners wrapped in CommonDomain.
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<List<BannerDomain>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<BannerDomain>> t, Request request, @Nullable Response response) {
                // Both the null check and verifyData must pass before getContent is read. The null
                // check comes first, so verifyData is never called on a missing body. Every other
                // outcome goes to onError with a new Exception that carries no message or cause.
                if (t != null && t.verifyData()) {
                    iCommonListener.onSuccess(t.getContent());
                }else{
                    iCommonListener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Transport and parse failures arrive here. The exception is forwarded as given,
                // and since it is marked nullable, the listener may receive null.
                iCommonListener.onError(e);
            }
        });
    }

    /**
     * Requests a list of strings keyed by a caller-supplied timeStamp. The same argument is both
     * the only checksum input and the only body parameter, so the header and the body always
     * agree.
     */
    @Override
    public void queryBadWords(String timeStamp, final ICommonListener iCommonListener) {
        String signData = CheckSumUtils.joinWithAmpersand(timeStamp);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(HttpURL.badWordListUrl).tag(HttpURL.badWordListUrl).params("timeStamp", timeStamp);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<List<String>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<String>> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    iCommonListener.onSuccess(t.getContent());
                }else {
                    iCommonListener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                iCommonListener.onError(e);
            }
        });
    }

    /**
     * Searches users by keyword with paging. start and limit are formatted into the URL template
     * in that order, while keyword travels as the "key" body parameter; the checksum covers all
     * three in the order start, limit, keyword. For start 0 and limit 20, the template receives 0
     * then 20, and a keyword of "ann" appears only in the body and in the checksum input.
     */
    @Override
    public void searchUsers(int start, int limit, String keyword, final ICommonListener iCommonListener) {
        String signData = CheckSumUtils.joinWithAmpersand(start, limit, keyword);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.searchUsersUrl, start, limit)).tag(HttpURL.searchUsersUrl).params("key", keyword);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<List<UserDomain>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<UserDomain>> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    iCommonListener.onSuccess(t.getContent());
                }else {
                    iCommonListener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                iCommonListener.onError(e);
            }
        });
    }

    /**
     * Reads the login key from the current user held by the Sheng singleton. Nothing is cached
     * here, so each call reflects whichever user Sheng holds at that moment, and methods that call
     * it twice read it twice. It requires Sheng to hold a current user; otherwise the dereference
     * throws NullPointerException before any request is built.
     */
    @Override
    public String getLoginKey() {
        Sheng sheng = Sheng.getInstance();
        UserDomain userDomain = sheng.getCurrentUser();
        return userDomain.getLoginKey();
    }

    /**
     * Asks the server to send a verification code to a mobile number. type is sent as a decimal
     * string and, together with mobile, forms the checksum input in that order. No login key is
     * read, so this call does not depend on a signed-in user.
     */
    @Override
    public void sendSmsCode(String mobile, Integer type, final ICommonListener listener) {
        String signData = CheckSumUtils.joinWithAmpersand(mobile, type);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(HttpURL.getSmsCodeUrl).tag(HttpURL.getSmsCodeUrl).params("mobile", mobile).params("type", String.valueOf(type));
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Long>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                    // Posted on the default EventBus with the code 1000, but only after onSuccess
                    // returns, so subscribers registered for MessageEvent receive it. It is not
                    // posted for null or unverified replies, nor for transport failures.
                    EventBus.getDefault().post(new MessageEvent(1000));
                } else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Registers a new account. The password is first reduced by MD5Utils.md5Sixteen, and that
     * digest, not the raw text, is used both in the checksum and as the password parameter. The
     * checksum order is mobile, digest, code, machineCode, the same order in which the body
     * parameters are added.
     */
    @Override
    public void register(String mobile, String password, String code, String machineCode, final ICommonListener listener) {
        String m5Sixteen = MD5Utils.md5Sixteen(password);
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(mobile, m5Sixteen, code, machineCode));
        PostRequest request = OkHttpUtils.post(HttpURL.phoneRegisterUrl).tag(HttpURL.phoneRegisterUrl)
                .params("mobile", mobile).params("password", m5Sixteen).params("code", code).params("machineCode", machineCode);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            // On this path the method only shows a toast; the listener is not called. The toast is
            // chosen from the error code that MyUtils.getResponseErrorCode reads from the
            // response, which may be null for failures that produced no response.
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                int errorCode = MyUtils.getResponseErrorCode(response);
                // Codes map to messages as follows: 4000000 empty user name, 4000001 empty
                // password, 4000120 phone number already exists, 4000122 wrong verification code,
                // 4000123 per-device registration limit exceeded. Any other code falls through to
                // the generic registration-failed toast.
                if (errorCode == 4000000) {
                    ToastWiget.show("用户名为空~", Toast.LENGTH_SHORT);
                }else if (errorCode == 4000001) {
                    ToastWiget.show("密码为空~", Toast.LENGTH_SHORT);
                }else if (errorCode == 4000120) {
                    ToastWiget.show("手机号已存在~", Toast.LENGTH_SHORT);
                }else if (errorCode == 4000122) {
                    ToastWiget.show("验证码错误~", Toast.LENGTH_SHORT);
                }else if (errorCode == 4000123) {
                    ToastWiget.show("单台手机超过最大注册用户数量~", Toast.LENGTH_SHORT);
                }else {
                    ToastWiget.show("注册失败~", Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Binds a mobile number to the signed-in account. The login key is read once into a local and
     * used for both the checksum and the URL, so both always see the same key. The checksum order
     * is loginKey, mobile, code.
     */
    @Override
    public void bindPhone(String mobile, String code, final ICommonListener listener) {
        String loginKey = getLoginKey();
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, mobile, code));
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.bindPhoneUrl, loginKey)).tag(HttpURL.bindPhoneUrl)
                .params("mobile", mobile).params("code", code);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Boolean>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Boolean> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            // Error code 4000120 (number already bound) gets a toast alone. Any other failure goes
            // to the listener with the original exception. The two branches are exclusive, so the
            // listener never sees the 4000120 case.
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000120) {
                    ToastWiget.show("该手机号已绑定~", Toast.LENGTH_SHORT);
                }else {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Replaces the bound number. Both numbers, the md5Sixteen digest of the password and the code
     * are sent as body parameters. They are checksummed after the login key in the order
     * oldMobile, digest, newMobile, code. Success delivers a Long content.
     */
    @Override
    public void changeBoundPhone(String oldMobile, String password, String newMobile, String code, final ICommonListener listener) {
        String loginKey = getLoginKey();
        String m5Sixteen = MD5Utils.md5Sixteen(password);
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, oldMobile, m5Sixteen, newMobile, code));
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.resetMobileUrl, loginKey)).tag(HttpURL.resetMobileUrl)
                .params("oldMobile", oldMobile).params("password", m5Sixteen).params("newMobile", newMobile).params("code", code);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Long>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                // Same split as bindPhone: 4000120 only shows a toast, and other failures reach
                // the listener with the original exception.
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000120) {
                    ToastWiget.show("该手机号已绑定~", Toast.LENGTH_SHORT);
                }else {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Resets a password without a login key; the account is identified by mobile and code. The new
     * password is hashed with md5Sixteen and sent as newPwd. The checksum takes mobile, code,
     * digest in that order, which differs from register, where the digest comes second.
     */
    @Override
    public void resetForgottenPassword(String mobile, String code, String password, final ICommonListener listener) {
        String m5Sixteen = MD5Utils.md5Sixteen(password);
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(mobile, code, m5Sixteen));
        PostRequest request = OkHttpUtils.post(HttpURL.forgetPasswordUrl).tag(HttpURL.forgetPasswordUrl)
                .params("mobile", mobile).params("code", code).params("newPwd", m5Sixteen);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Boolean>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Boolean> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Signed-in variant of the password reset. It uses the same parameters and hashing as
     * resetForgottenPassword, but the login key is prefixed to the checksum input and formatted
     * into the editPasswordUrl template. Failures reach the listener with the original exception,
     * unlike register, which only shows toasts.
     */
    @Override
    public void resetPassword(String mobile, String code, String password, final ICommonListener listener) {
        String loginKey = getLoginKey();
        String m5Sixteen = MD5Utils.md5Sixteen(password);
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, mobile, code, m5Sixteen));
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.editPasswordUrl, loginKey)).tag(HttpURL.editPasswordUrl)
                .params("mobile", mobile).params("code", code).params("newPwd", m5Sixteen);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Boolean>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Boolean> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Loads a user's profile by account id. The id goes into the URL template and the checksum
     * only; no body parameter and no login key are sent. A null accountId is formatted into the
     * URL as the text "null" by String.format.
     */
    @Override
    public void getUserInfo(Long accountId, final ICommonListener listener) {
        String signData = CheckSumUtils.joinWithAmpersand(accountId);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.accountInfoUrl, accountId)).tag(HttpURL.accountInfoUrl);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Saves the whole editable profile in one request. Nine values go into the checksum in this
     * order: loginKey, nickname, profilePath, bgPath, sex, birthday, info, audioInfo, duration.
     * The body sends the same values except the login key, which is placed in the URL, and it
     * sends duration under the name audioDuration. sex and duration are converted with
     * String.valueOf, so a null sex is sent as "null".
     */
    @Override
    public void editUserInfo(String nickname, String profilePath, String bgPath, Integer sex, String birthday, String info, String audioInfo, int duration, final ICommonListener listener) {
        String loginKey = getLoginKey();
        String signData = CheckSumUtils.joinWithAmpersand(loginKey, nickname, profilePath, bgPath, sex, birthday, info, audioInfo, duration);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.editInfo2Url, loginKey)).tag(HttpURL.editInfo2Url)
                .params("nickname", nickname).params("profilePath", profilePath).params("bgPath", bgPath).params("sex", String.valueOf(sex))
                .params("birthday", birthday).params("info", info).params("audioInfo", audioInfo).params("audioDuration", String.valueOf(duration));
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            // Error code 4000111 (nickname already taken) is reported by toast only. Other
            // failures go to the listener with the original exception.
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000111) {
                    ToastWiget.show("昵称已存在~", Toast.LENGTH_SHORT);
                }else {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Updates only the audio introduction and its length. The checksum covers loginKey, audioInfo
     * and duration. The body carries audioInfo and audioDuration, with duration written as decimal
     * text, so 15 becomes "15".
     */
    @Override
    public void updateVoiceSign(String audioInfo, long duration, final ICommonListener listener) {
        String loginKey = getLoginKey();
        String signData = CheckSumUtils.joinWithAmpersand(loginKey, audioInfo, duration);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.editInfo3Url, loginKey)).tag(HttpURL.editInfo3Url)
                .params("audioInfo", audioInfo).params("audioDuration", String.valueOf(duration));
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<UserDomain>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<UserDomain> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            // Uses the same 4000111 toast as editUserInfo; any other failure reaches the listener
            // with the original exception.
            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                int errorCode = MyUtils.getResponseErrorCode(response);
                if (errorCode == 4000111) {
                    ToastWiget.show("昵称已存在~", Toast.LENGTH_SHORT);
                }else {
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * Plain holder for a UserDomain content and a result string, each with a getter and setter. As
     * a non-static inner class, each instance is tied to an enclosing IAccountServiceImpl.
     */
    public class TempUserDomain {
        private UserDomain content;

        public UserDomain getContent() {
            return content;
        }

        public void setContent(UserDomain content) {
            this.content = content;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        private String result;
    }

    /**
     * Fetches the coin balance as a MoneyDomain. The login key is read twice, once for the
     * checksum and once for the loginKey body parameter, so both reads see the same user only if
     * Sheng's current user does not change in between. Passing an explicit Object array to
     * joinWithAmpersand gives the same argument list as listing the values as varargs.
     */
    @Override
    public void getMoneyInfo(ICommonListener<MoneyDomain> listener) {
        String method = HttpURL.getCoinUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey()});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(method).tag(method);
        request.headers("checkSum", checkSum).params("loginKey",this.getLoginKey())
                .execute(new ResponseCallBack<CommonDomain<MoneyDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<MoneyDomain> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    // Here e is replaced by a new Exception, so the listener gets neither the
                    // original cause nor any response detail.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Fetches system messages relative to publishDate. The date is checksummed as a long and sent
     * as decimal text through concatenation with an empty string, so 0 is sent as "0". The login
     * key goes in the body, not in the URL.
     */
    @Override
    public void getSystemMessages(long publishDate, ICommonListener<List<SystemMessageDomain>> listener) {
        String method = HttpURL.systemMessageListUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), publishDate});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(method).tag(method);
        request.headers("checkSum", checkSum).params("loginKey", this.getLoginKey()).params("publishDate", publishDate + "")
                .execute(new ResponseCallBack<CommonDomain<List<SystemMessageDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<SystemMessageDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Pages through order revenue records. Two different orders are in use: the checksum takes
     * loginKey, offset, limit, while the URL template receives offset, limit, loginKey. With
     * offset 20 and limit 10, the template gets 20, 10 and then the key. Changing either order
     * changes what is sent.
     */
    @Override
    public void getOrderRevenueDetail(int offset, int limit, ICommonListener<List<OrderRevenueDetailModelDomain>> listener) {
        String method = HttpURL.orderRevenueUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), offset, limit});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(method, offset, limit, this.getLoginKey())).tag(method);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<OrderRevenueDetailModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<OrderRevenueDetailModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Same paging scheme as getOrderRevenueDetail, against the reward gains template, with
     * getLoginKey called once for the checksum and once for the URL. The values are passed to
     * joinWithAmpersand directly rather than in an Object array, which yields the same argument
     * list.
     */
    @Override
    public void getRewardIncomeDetail(int offset, int limit, ICommonListener<List<RewardDetailModelDomain>> listener) {
        String method = HttpURL.rewardGainsUrl;
        String str = CheckSumUtils.joinWithAmpersand(getLoginKey(), offset, limit);
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(method, offset, limit, getLoginKey())).tag(method);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<RewardDetailModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<RewardDetailModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Paged reward spending records, read from the sendGiftProfitUrl template. It uses the same
     * checksum order (loginKey, offset, limit) and URL order (offset, limit, loginKey) as the
     * other paged queries, and the result reuses RewardDetailModelDomain.
     */
    @Override
    public void getRewardExpendDetail(int offset, int limit, ICommonListener<List<RewardDetailModelDomain>> listener) {
        String method = HttpURL.sendGiftProfitUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), offset, limit});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(method, offset, limit, this.getLoginKey())).tag(method);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<RewardDetailModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<RewardDetailModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Paged balance history. The checksum and URL follow the shared paging layout, and the reply
     * list holds MyBalanceDetailModelDomain entries.
     */
    @Override
    public void queryBalanceDetails(int offset, int limit, ICommonListener<List<MyBalanceDetailModelDomain>> listener) {
        String method = HttpURL.myBalanceDetailUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), offset, limit});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(method, offset, limit, this.getLoginKey())).tag(method);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<MyBalanceDetailModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<MyBalanceDetailModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Paged diamond history with the same layout as queryBalanceDetails; only the template and the
     * element type differ.
     */
    @Override
    public void queryDiamondDetails(int offset, int limit, ICommonListener<List<MyDiamondDetailModelDomain>> listener) {
        String method = HttpURL.myDiamondDetailUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), offset, limit});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(method, offset, limit, this.getLoginKey())).tag(method);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<MyDiamondDetailModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<MyDiamondDetailModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Saves a bank card for the signed-in user. Every value, the login key included, is sent as a
     * body parameter, and the checksum covers them in the order loginKey, name, certNo, bankCard,
     * mobile, bankId. bankId is a primitive long, so it cannot be null and is sent as decimal
     * text, for example 7 as "7". Success hands back a Long.
     */
    @Override
    public void saveBankCard(String name, String certNo, String bankCard, String mobile, long bankId, final ICommonListener<Long> listener) {
        String url = HttpURL.saveBankCardUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), name, certNo, bankCard, mobile, bankId});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("loginKey",this.getLoginKey()).params("name",name).params("certNo",certNo)
                .params("bankCard",bankCard).params("mobile",mobile).params("bankId",bankId+"");
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Fetches the bank list keyed only by timeStamp, which is the whole checksum input and the
     * single body parameter. No login key is involved.
     */
    @Override
    public void queryBankList(String timeStamp, ICommonListener<List<BankListModelDomain>> listener) {
        String url = HttpURL.bankListUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{timeStamp});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url).params("timeStamp",timeStamp);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<BankListModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<BankListModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Lists the signed-in user's saved cards. The login key is formatted into the URL and is the
     * only checksum input; nothing is sent in the body.
     */
    @Override
    public void queryBankCards(ICommonListener<List<UserBankCardInfoModelDomain>> listener) {
        String url = HttpURL.bankCardUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey()});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(url,this.getLoginKey())).tag(url);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<UserBankCardInfoModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<UserBankCardInfoModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Binds a Zhifubao account. The login key goes into the URL, while zhifubao, name, identityNo
     * and mobile go into the body. The checksum takes the key followed by those four, in the same
     * order as the body. There is no error-code handling here: every failure becomes a new
     * Exception.
     */
    @Override
    public void bindZhifubaoAccount(String zhifubao, String name, String identityNo, String mobile, ICommonListener<Long> listener) {
        String url = HttpURL.bindZhifubaoUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(),zhifubao,name,identityNo,mobile});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(url,this.getLoginKey())).tag(url);
        request.params("zhifubao",zhifubao).params("name",name).params("identityNo",identityNo)
                .params("mobile",mobile);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Reads the Zhifubao accounts of the signed-in user, with the login key as both the URL value
     * and the sole checksum input.
     */
    @Override
    public void getAlipayAccounts(ICommonListener<List<UserZhifubaoInfoModelDomain>> listener) {
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey()});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.getZhifubaoUrl,this.getLoginKey())).tag(HttpURL.getZhifubaoUrl);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<UserZhifubaoInfoModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<UserZhifubaoInfoModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Reads the remaining balance as a Long. The request has the same shape as getAlipayAccounts
     * and differs only in template and reply type.
     */
    @Override
    public void getAccountBalance(ICommonListener<Long> listener) {
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey()});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.getSurplusUrl,this.getLoginKey())).tag(HttpURL.getSurplusUrl);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Submits an amount against the withdraw template. fromType, toType, cardId and num travel as
     * decimal strings in the body and follow the login key in the checksum. For fromType 1, toType
     * 2, cardId 5 and num 100, the body gets "1", "2", "5" and "100". The reply content is a Long.
     */
    @Override
    public void sumAccountAmount(int fromType, int toType, long cardId, long num, ICommonListener<Long> listener) {
        String url = HttpURL.withdrawMoneyUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(),fromType,toType,cardId,num});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(url,this.getLoginKey())).tag(url);
        request.params("fromType",fromType+"").params("toType",toType+"")
                .params("cardId",cardId+"").params("num",num+"");
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * String.format is called with no arguments, so no values are filled into the template, and
     * the login key is sent in the body instead. The checksum order is loginKey, type,
     * commodityId.
     */
    @Override
    public void countByType(int type, long commodityId, ICommonListener<Long> listener) {
        String url = HttpURL.commodityConversionUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(),type,commodityId});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(url)).tag(url);
        request.params("loginKey",this.getLoginKey()).params("type",type+"").params("commodityId",commodityId+"");
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Reads a Long keyed only by timeStamp, with the same request shape as queryBankList.
     */
    @Override
    public void queryRmbCharmRate(String timeStamp, ICommonListener<Long> listener) {
        String url = HttpURL.rmbCharmUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{timeStamp});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("timeStamp",timeStamp);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Pages withdrawal records, with parameter names that differ from the argument names: start is
     * sent as offset, limit as count and state as fromType. The checksum order is loginKey, start,
     * limit, state, and all four values go in the body rather than the URL.
     */
    @Override
    public void getProfitRecords(int start, int limit, int state, ICommonListener<List<AccountWithdrawModelDomain>> listener) {
        String url = HttpURL.accountWithdrawUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(),start,limit,state});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("loginKey",this.getLoginKey()).params("offset",start+"").params("count",limit+"")
                .params("fromType",state+"");
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<AccountWithdrawModelDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<AccountWithdrawModelDomain>> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Reads the identity check record of the signed-in user as a UserIdAuthBean. The login key is
     * the only body parameter and the only checksum input.
     */
    @Override
    public void getIdAuthInfo(ICommonListener listener) {
        String url = HttpURL.userIdAuthUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey()});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("loginKey",this.getLoginKey());
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<UserIdAuthBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<UserIdAuthBean> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Submits an identity check, renaming the arguments on the wire: realName goes out as name,
     * identityNo as certNo and ids as picUrl. The checksum covers loginKey, realName, identityNo,
     * ids in that order, and success yields a Long.
     */
    @Override
    public void submitIdentityAuth(String realName, String identityNo, String ids, ICommonListener listener) {
        String url = HttpURL.requestIdCheckUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(),realName,identityNo,ids});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("loginKey",this.getLoginKey()).params("name",realName).params("certNo",identityNo)
                .params("picUrl",ids);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Sends free-text feedback. The login key goes into the URL and content into the body, and
     * both form the checksum in that order.
     */
    @Override
    public void submitFeedback(String content, ICommonListener<Long> listener) {
        String url = HttpURL.opinionUrl;
        String str = CheckSumUtils.joinWithAmpersand(new Object[]{this.getLoginKey(), content});
        String checkSum = CheckSumUtils.getCheckSum(str);
        PostRequest request = OkHttpUtils.post(String.format(url,this.getLoginKey())).tag(url);
        request.params("content",content);
        request.headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                        if (t != null && t.verifyData()) {
                            listener.onSuccess(t.getContent());
                        }else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }

                });
    }

    /**
     * Reports a heartbeat for ssId. The id is turned into text by concatenation before being
     * formatted into the URL, so a null ssId becomes "null" there, while the checksum is computed
     * from the Long itself. Success yields a Boolean.
     */
    @Override
    public void sendHeartbeat(Long ssId, final ICommonListener<Boolean> listener) {
        String signData = CheckSumUtils.joinWithAmpersand(ssId);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(String.format(HttpURL.heartBeatUrl, ssId + "")).tag(HttpURL.heartBeatUrl);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Boolean>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Boolean> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(new Exception());
            }

        });
    }

    /**
     * Lists the gifts for ssId, sending the id as a body parameter and as the whole checksum
     * input; no login key is read. Transport failures pass the original exception on.
     */
    @Override
    public void queryReceivedGifts(Long ssId, final ICommonListener listener) {
        String url = HttpURL.myAcceptGiftUrl;
        String signData = CheckSumUtils.joinWithAmpersand(ssId);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(url).tag(url);
        request.params("ssId",ssId+"");
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<List<GiftDomain>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<GiftDomain>> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Sends a red packet request for one target. The checksum takes loginKey then toSsId, and both
     * go out as body parameters. toSsId is converted with String.valueOf, which gives "null" for a
     * null id.
     */
    @Override
    public void pushRedPacketToFan(Long toSsId, final ICommonListener listener) {
        String signData = CheckSumUtils.joinWithAmpersand(getLoginKey(),toSsId);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(HttpURL.pushHbToAccountUrl).tag(HttpURL.pushHbToAccountUrl)
                .params("loginKey", getLoginKey()).params("toSsId", String.valueOf(toSsId));
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Long>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Counterpart of pushRedPacketToFan without a target id. The login key is the only checksum
     * input and the only body parameter.
     */
    @Override
    public void pushRedPacketToFans(final ICommonListener listener) {
        String signData = CheckSumUtils.joinWithAmpersand(getLoginKey());
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(HttpURL.pushHbToFansUrl).tag(HttpURL.pushHbToFansUrl)
                .params("loginKey", getLoginKey());
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<Long>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<Long> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }

    /**
     * Fetches stranger entries keyed by timeStampNow, which is both the only checksum input and
     * the timeStamp body parameter. Unlike the other callbacks in this class, this one also
     * overrides onResponseAsync.
     */
    @Override
    public void getStrangers(String timeStampNow, final ICommonListener<List<StrangerModelDomain>> listener) {
        String signData = CheckSumUtils.joinWithAmpersand(timeStampNow);
        String checkSum = CheckSumUtils.getCheckSum(signData);
        PostRequest request = OkHttpUtils.post(HttpURL.strangerInfoUrl).tag(HttpURL.strangerInfoUrl)
                .params("timeStamp", timeStampNow);
        request.headers("checkSum", checkSum).execute(new ResponseCallBack<CommonDomain<List<StrangerModelDomain>>>() {
            @Override
            public void onResponse(boolean isFromCache, CommonDomain<List<StrangerModelDomain>> t, Request request, @Nullable Response response) {
                if (t != null && t.verifyData()) {
                    listener.onSuccess(t.getContent());
                }else {
                    listener.onError(new Exception());
                }
            }

            // nothing to do off the main thread
            @Override
            public void onResponseAsync(boolean isFromCache, CommonDomain<List<StrangerModelDomain>> t, Request request, @Nullable Response response) {
            }

            @Override
            public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                listener.onError(e);
            }
        });
    }
}
