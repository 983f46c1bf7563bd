/*
 * Client-side calls for chat rooms: setup and lookup, seats and mic queues, admins, gifts,
 * rankings, favorites, reports and stage changes, each sent as one HTTP request. A typical method
 * joins its signed values with CheckSumUtils.joinWithAmpersand and turns them into a checkSum
 * header with getCheckSum. It then sends a GET or POST through OkHttpUtils and answers through an
 * anonymous ResponseCallBack, which calls the caller's ICommonListener: onSuccess with
 * getContent() when a body exists and verifyData() passes, onError otherwise. Shared state is the
 * getInstance singleton plus the login key of Sheng's current user. queryGiftList and
 * queryRoomVersion send no checksum.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatRoomBgDomain;
import cn.welvonia.domain.ChatRoomExpenseInfoBean;
import cn.welvonia.domain.ChatRoomInfoDomain;
import cn.welvonia.domain.ChatRoomMicPhoneDomain;
import cn.welvonia.domain.ChatRoomUserInfoDomain;
import cn.welvonia.domain.ChildChatRoomNumBean;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.CommonListDomain;
import cn.welvonia.domain.ExpressionDomain;
import cn.welvonia.domain.GiftDomain;
import cn.welvonia.domain.SSChatRoomTagModelDomain;
import cn.welvonia.domain.SSResSwitchInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IChatRoomService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;
import cn.welvonia.utils.HttpRequestor;
import cn.welvonia.utils.Log;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class IChatRoomServiceImpl implements IChatRoomService {

    /**
     * Holds the one instance that getInstance hands out. It stays null until the first call and is
     * typed as the interface, so callers see only IChatRoomService. The class has no other fields,
     * so each request's data lives in its arguments, in the current user read through Sheng, and
     * in the anonymous callback built for that call.
     */
    private static IChatRoomService instance = null;

    /**
     * Private so that instances come only from getInstance. The constructor does no work, because
     * every method builds its request, checksum and callback from scratch on each call.
     */
    private IChatRoomServiceImpl() {
    }

    /**
     * A caller that finds the field null takes the class lock and assigns a new instance inside
     * it. A caller that finds it set returns it without locking. The object holds no per-call
     * state, so all callers can share it for every request.
     */
    public static IChatRoomService getInstance() {
        if (instance == null) {
            synchronized (IChatRoomServiceImpl.class) {
                instance = new IChatRoomServiceImpl();
            }
        }

        return instance;
    }

    /**
     * Looks up Sheng's singleton, its current user and that user's login key on every call;
     * nothing is cached here. The key therefore reflects whichever user Sheng holds at that
     * moment. A method that calls this twice, once to sign and once to send, does two separate
     * lookups. If getCurrentUser() returned null, the chained getLoginKey() call would throw a
     * NullPointerException before any request is built.
     */
    private String currentLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }

    /**
     * Applies to create a room with the given personal details. The login key goes into the URL
     * through String.format instead of being sent as a param, but it is still the first value
     * signed. Two params are named differently from their arguments: WeChat is sent as wx and QQ
     * as qq.
     */
    @Override
    public void applyCreateRoom(String name, String mobile, String identity, String positive, String negative, String WeChat, String QQ, Long sesame, final ICommonListener listener) {
        // The signed values follow the order of the params below, with the login key first even
        // though it travels in the URL. Adding, removing or reordering a param therefore means
        // making the same change in this join, or the header will no longer be built from the
        // sequence that is sent. sesame reaches the join as a Long object, so a null argument is
        // joined as null.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), name, mobile, identity, positive, negative, WeChat, QQ, sesame));
        // "" + sesame turns a null Long into the text "null", so a null argument is sent as
        // that string rather than left out. A value of 12 is sent as "12".
        OkHttpUtils.post(String.format(HttpURL.applyCreateRoomUrl, currentLoginKey()))
                .tag(HttpURL.applyCreateRoomUrl)
                .params("name", name)
                .params("mobile",mobile)
                .params("identity", identity)
                .params("positive", positive)
                .params("negative", negative)
                .params("wx", WeChat)
                .params("qq", QQ)
                .params("sesame", "" + sesame)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    // isFromCache is not looked at here, so a cached reply and a network reply are
                    // handled alike. Only sendGift and queryRoomExpressions filter on that flag
                    // before calling the listener.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        // Content is handed on only when a body object exists and its verifyData()
                        // check passes. A null body and a failed check both become a new Exception
                        // with no message, so the listener cannot tell the two apart or learn why
                        // the request was refused. The Long from getContent() is passed to
                        // onSuccess without any check of its value.
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Failures reported by ResponseCallBack are forwarded unchanged. The
                        // exception is marked @Nullable, so the listener's onError must cope with
                        // a null argument. Some methods further down pass e on the same way;
                        // others replace it with a fresh Exception and drop the cause.
                        listener.onError(e);
                    }
                });
    }

    /**
     * Fetches one room's details as a ChatRoomInfoDomain. The room id fills the URL template and
     * is also sent as the crId param, while the login key goes only in the body. Unlike most
     * methods here, the checksum puts the room id before the login key, so that order has to be
     * kept when this join is edited.
     */
    @Override
    public void queryRoomDetail(String masterCrId, final ICommonListener listener/*response callback*/) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(masterCrId, currentLoginKey()/*loginKey*/));
        // Only masterCrId fills the template; the tag stays the raw template, so every room lookup
        // carries the same tag whichever room it asks for. currentLoginKey() is read once for the
        // checksum and again for the loginKey param.
        OkHttpUtils.post(String.format(HttpURL.getRoomUrl, masterCrId/*crId*/))
                .tag(HttpURL.getRoomUrl)
                .params("loginKey", currentLoginKey())
                .params("crId", masterCrId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChatRoomInfoDomain>>() {
                    // The content is a single ChatRoomInfoDomain for the requested room. A null
                    // body or a failed verifyData() gives an empty Exception, so callers get no
                    // server reason from this path, only the fact that it failed.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> chatRoomInfoDomainCommonDomain, Request request, @Nullable Response response) {
                        if (chatRoomInfoDomainCommonDomain != null && chatRoomInfoDomainCommonDomain.verifyData()) {
                            listener.onSuccess(chatRoomInfoDomainCommonDomain.getContent());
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
     * Saves room settings. Three arguments travel under other names: speakingMode as state,
     * customMicphone as personalRoomShow and bgMusicKey as showType. The boxed Integer arguments
     * isPrivateRoom, speakingMode and toneQuality become text through "" + value, so a null one is
     * sent as the text "null". The int arguments always send their decimal form, for example
     * freeMicrophone 1 as "1" and toneQuality 2 as "2".
     */
    @Override
    public void updateChatRoom(String crId, Integer isPrivateRoom, String roomTitle, String roomBg, String roomPwd,
                               Integer speakingMode, Integer toneQuality,
                               int freeMicrophone, int customMicphone, String bgMusicKey,
                               final ICommonListener listener) {
        // The join lists the values in the same order as the params that follow, login key first,
        // then crId through bgMusicKey. A change to one list needs the same change to the other,
        // including for the renamed fields, whose signed position follows the argument and not the
        // wire name.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(
                currentLoginKey(),
                crId,
                isPrivateRoom,
                roomTitle,
                roomBg,
                roomPwd,
                speakingMode,
                toneQuality,
                freeMicrophone,
                customMicphone,
                bgMusicKey));
        // A fixed URL with no String.format; everything, the login key included, goes in the form
        // params. The key is read from the current user a second time here, after the read made
        // for the checksum.
        OkHttpUtils.post(HttpURL.updateRoom4Url)
                .tag(HttpURL.updateRoom4Url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("isPrivateRoom", "" + isPrivateRoom)
                .params("roomTitle",roomTitle)
                .params("roomBg", roomBg)
                .params("roomPwd", roomPwd)
                .params("state", "" + speakingMode)
                .params("toneQuality", "" + toneQuality)
                .params("freeMicrophone", "" + freeMicrophone)
                .params("personalRoomShow", "" + customMicphone)
                .params("showType", bgMusicKey)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        // The Long from getContent() is passed straight to onSuccess; nothing here
                        // inspects it, so any meaning of the number is left to the listener.
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    // The library's exception is forwarded as is; for a settings save this is the
                    // only failure detail the caller receives, since nothing is logged or retried
                    // here.
                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * GET request that substitutes crId, page and limit into the URL template in that order and
     * sends no body params. The same three values, in the same order, form the checksum. No login
     * key is involved.
     */
    @Override
    public void getOnlineUsers(String crId, int page, int limit, final ICommonListener listener) {
        // For example, crId "88", page 1 and limit 20 are joined in that order for the checksum
        // and formatted into the template in that same order. Changing the placeholder order of
        // roomOnlineUsersUrl would need the same change to this join and to the format call below.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId, page, limit));
        // The tag is the unformatted template. Every request from this method therefore carries
        // the same tag, whatever crId and page it asks for.
        OkHttpUtils.get(String.format(HttpURL.roomOnlineUsersUrl, crId, page, limit))
                .tag(HttpURL.roomOnlineUsersUrl)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomUserInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomUserInfoDomain> chatRoomUserInfoDomainCommonListDomain, Request request, @Nullable Response response) {
                        // The list form of the response is used here, so the listener receives
                        // what CommonListDomain holds for ChatRoomUserInfoDomain rather than a
                        // single object. A null body or a failed verifyData() gives an Exception
                        // without a message.
                        if (chatRoomUserInfoDomainCommonListDomain != null && chatRoomUserInfoDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomUserInfoDomainCommonListDomain.getContent());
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
     * Posts the login key and crId to bsmUsersUrl and expects a list of ChatRoomUserInfoDomain
     * back. The two values are signed in that order and sent under the names loginKey and crId,
     * with the checksum as the only header.
     */
    @Override
    public void queryUsersOffMic(String crId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId));
        // The endpoint is a fixed constant with nothing formatted into it, so the tag and the
        // request URL are the same string.
        String url = HttpURL.bsmUsersUrl;
        // the requestor is filled in but not used for the request below
        HttpRequestor hr = new HttpRequestor();
        hr.headerNames = new String[] {"checkSum"};
        hr.headerValues = new String[] {checkSum};
        hr.paramNames = new String[] {"loginKey", "crId"};
        hr.paramValues = new String[]{currentLoginKey(), crId};
        // Only this OkHttpUtils call goes over the network; its header and params carry the same
        // values that were placed in the requestor above, in the same order, and the login key is
        // looked up once more for the body.
        OkHttpUtils.post(url)
                .tag(url)
                .headers("checkSum", checkSum)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomUserInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomUserInfoDomain> chatRoomUserInfoDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomUserInfoDomainCommonListDomain != null && chatRoomUserInfoDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomUserInfoDomainCommonListDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // A failure is forwarded as reported, with its cause kept; the callback
                        // does not retry the request.
                        listener.onError(e);
                    }
                });

    }

    /**
     * Searches users in room crId by the text key. The response is read as a CommonDomain holding
     * a List of UserDomain, not the CommonListDomain form used by getOnlineUsers, so the listener
     * receives a List<UserDomain>. Login key, crId and key are signed in the order they are sent.
     */
    @Override
    public void searchRoomUsers(String crId, String key, final ICommonListener listener) {
        // A null key would reach both the join and the key param as null; nothing here checks it
        // before the request is built.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, key));
        String url = HttpURL.searchChatUsersUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("key", key)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<UserDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<UserDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        // getContent() yields the List<UserDomain>, which is passed to onSuccess
                        // unchanged; no filtering or sorting happens on this side.
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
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
     * Changes a room's image. imageUrl is sent under the name roomImage and signed third, after
     * the login key and crId. The Long content of a passing response goes to onSuccess, and a
     * library failure is forwarded with its cause.
     */
    @Override
    public void updateRoomImage(String crId, String imageUrl, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, imageUrl));
        String url = HttpURL.updateRoomImageUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("roomImage", imageUrl)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Posts content to callSurplusPushUrl for room crId, signed as login key, crId, content in
     * that order. checkRoomPassword sends the same three param names in the same order; the two
     * methods differ only in URL and argument names.
     */
    @Override
    public void callRoomUsers(String crId, String content, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, content));
        String url = HttpURL.callSurplusPushUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("content", content)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * The body carries objectId as crId and description as content and is posted to
     * chatBroadcastUrl. The request shape matches callRoomUsers field for field, including the
     * signed order login key, crId, content; only the endpoint differs.
     */
    @Override
    public void checkRoomPassword(String objectId, String description, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId, description));
        String url = HttpURL.chatBroadcastUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .params("content", description)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Sets (type 1) or cancels (type 0) adminUserId as a room admin. The checksum joins
     * adminUserId before type. The params send type first and adminUserId second. The signed
     * order and the param order therefore differ in this method. A null adminUserId is sent as
     * "null".
     */
    @Override
    public void setRoomAdmin(String crId, int type, Long adminUserId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, adminUserId, type));
        String url = HttpURL.setRoomAdminUrl;
        // Worked example: crId "r1", type 1 and adminUserId 1001 give the join login key, "r1",
        // 1001, 1, while the body carries type "1" before adminUserId "1001". Keep each order as
        // written when editing either one.
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("type", "" + type)
                .params("adminUserId", "" + adminUserId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Leaves the host seat of room objectId. The caller supplies loginKey, and that exact string
     * is both signed and sent, so the current user in Sheng is not consulted at all. A null
     * loginKey would be passed to both the join and the body.
     */
    @Override
    public void leaveHostSeat(String objectId, String loginKey, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, objectId));
        String url = HttpURL.offRoomControlUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Counterpart of leaveHostSeat that takes the seat, but it reads the current user's key twice
     * instead of taking one from the caller. objectId is sent as crId and signed after the key,
     * posted to onRoomControlUrl.
     */
    @Override
    public void takeHostSeat(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId));
        String url = HttpURL.onRoomControlUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Posts the login key and objectId, sent as crId, to onMicrophoneRequestUrl. getMicQueue and
     * quitMicQueue use the related microphoneRequestListUrl and deleteMicrophoneRequestUrl with
     * the same room id.
     */
    @Override
    public void applyMicQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId));
        String url = HttpURL.onMicrophoneRequestUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * queue is sent as is and signed last, after the login key and
     * objectId.
     */
    @Override
    public void applyMicQueueWith(String objectId, String queue, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId, queue));
        String url = HttpURL.onMicrophoneRequest2Url;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .params("queue", queue)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        // A passing response yields its Long content; the queue value that was
                        // sent is not echoed back or compared with anything here.
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Posts the login key and objectId as crId to onMicrophoneRequest3Url. Any content of a passing response
     * is handed on as a Long.
     */
    @Override
    public void applyOrderQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId));
        String url = HttpURL.onMicrophoneRequest3Url;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Puts user toSsId on seat microphoneId. Uses the loginKey passed in by the caller, not the
     * current user's key. microphoneId and toSsId are turned into text with "" + value,
     * so a toSsId of 7 goes out as "7".
     */
    @Override
    public void putOnMicrophone(String loginKey, String crId, int microphoneId, long toSsId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId, microphoneId, toSsId));
        String url = HttpURL.onMicrophoneUrl;
        // For crId "r1", seat 2 and user 15 the join is login key, "r1", 2, 15 and the body
        // carries microphoneId "2" and toSsId "15". The argument order, the signed order and the
        // body order all agree, login key first.
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", crId)
                .params("microphoneId", "" + microphoneId)
                .params("toSsId", "" + toSsId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Takes seat microphoneId in a free-mic room, with the invited flag sent as is. The listener
     * is typed for Long, which matches the CommonDomain<Long> content it receives.
     */
    @Override
    public void takeFreeMic(String objectId, final int microphoneId, final int invited, final ICommonListener<Long> listener) {
        // microphoneId then invited are joined after the login key and objectId, matching the
        // param order. For seat 3 with invited 0 the body carries microphoneId "3" and invited
        // "0". The final modifiers are not used by the callback.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId, microphoneId, invited));
        String url = HttpURL.onFreeMicrophoneUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .params("microphoneId", "" + microphoneId)
                .params("invited", "" + invited)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Leaves seat microphoneId in room crId with a caller-supplied loginKey. The argument order
     * crId, microphoneId, loginKey differs from the signed and sent order, which puts loginKey
     * first, so callers must pass the key as the third argument even though it is signed first.
     */
    @Override
    public void leaveMicrophone(String crId, final int microphoneId, String loginKey, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId, microphoneId));
        String url = HttpURL.offMicrophoneUrl;
        // The debug line concatenates without separators: crId "5" and seat 3 log as "crId =
        // 5microphoneId=3checkSum=" followed by the checksum. The login key itself is not written
        // to the log.
        Log.debugTagged("flagargs","crId = "+crId + "microphoneId="+microphoneId + "checkSum=" + checkSum);
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", crId)
                .params("microphoneId", "" + microphoneId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * A type of 2 switches the request to microphoneList3Url. Every other value, including 0 and negative
     * numbers, uses microphoneList2Url. Whichever template is chosen gets crId through
     * String.format. The checksum covers crId alone.
     */
    @Override
    public void queryMicList(String crId, int type, final ICommonListener listener) {
        // The checksum is computed before the URL is chosen and covers crId alone, so both
        // templates receive the same header. The tag set below is the chosen template before
        // formatting, so type 2 and other types carry different tags.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId));
        String url = HttpURL.microphoneList2Url;
        if (type == 2) {
            url = HttpURL.microphoneList3Url;
        }
        OkHttpUtils.get(String.format(url, crId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomainCommonListDomain, Request request, @Nullable Response response) {
                        // Both templates are read as a CommonListDomain of ChatRoomMicPhoneDomain,
                        // so the listener gets the same content type whichever type was passed.
                        if (chatRoomMicPhoneDomainCommonListDomain != null && chatRoomMicPhoneDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomMicPhoneDomainCommonListDomain.getContent());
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
     * GET to microphoneList3Url with objectId substituted into it. This is the same request
     * queryMicList makes when type is 2.
     */
    @Override
    public void getAssignOrderMicList(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(objectId));
        String url = HttpURL.microphoneList3Url;
        OkHttpUtils.get(String.format(url, objectId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomMicPhoneDomainCommonListDomain != null && chatRoomMicPhoneDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomMicPhoneDomainCommonListDomain.getContent());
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
     * Loads the mic data shared by two users. ssId goes out as ssId0 and friSsId as ssId1, both as
     * decimal text, and they are signed in that order; swapping the arguments swaps both the
     * params and the checksum input. No login key is involved.
     */
    @Override
    public void queryPairMicList(long ssId, long friSsId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId, friSsId));
        String url = HttpURL.roomPairUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("ssId0", "" + ssId)
                .params("ssId1", "" + friSsId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomMicPhoneDomainCommonListDomain != null && chatRoomMicPhoneDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomMicPhoneDomainCommonListDomain.getContent());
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
     * GET of the list for objectId through microphoneRequestListUrl, signed over objectId alone
     * with no login key. applyMicQueue and quitMicQueue post to onMicrophoneRequestUrl and
     * deleteMicrophoneRequestUrl.
     */
    @Override
    public void getMicQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(objectId));
        String url = HttpURL.microphoneRequestListUrl;
        OkHttpUtils.get(String.format(url, objectId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomMicPhoneDomainCommonListDomain!= null && chatRoomMicPhoneDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomMicPhoneDomainCommonListDomain.getContent());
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
     * Same shape as getMicQueue, using microphoneRequestList2Url. The checksum covers objectId
     * only, no login key is sent, and the reply is read as a list of ChatRoomMicPhoneDomain.
     */
    @Override
    public void getOrderQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(objectId));
        String url = HttpURL.microphoneRequestList2Url;
        OkHttpUtils.get(String.format(url, objectId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomMicPhoneDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomMicPhoneDomain> chatRoomMicPhoneDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomMicPhoneDomainCommonListDomain != null&& chatRoomMicPhoneDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomMicPhoneDomainCommonListDomain.getContent());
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
     * Posts the login key and objectId as crId to deleteMicrophoneRequestUrl. The body variable is
     * named returnValue here, but the handling is the same null and verifyData() check used
     * everywhere else.
     */
    @Override
    public void quitMicQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId));
        String url = HttpURL.deleteMicrophoneRequestUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> returnValue, Request request, @Nullable Response response) {
                        if (returnValue != null && returnValue.verifyData()) {
                            listener.onSuccess(returnValue.getContent());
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
     * Same shape as quitMicQueue, posted to deleteMicrophoneRequest2Url.
     */
    @Override
    public void quitOrderQueue(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId));
        String url = HttpURL.deleteMicrophoneRequest2Url;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Sets the lock state of seat microphoneId. The body field is spelled lockSate, as the
     * argument is; the value goes out as decimal text, for example 1 as "1", and is signed last,
     * after the seat id.
     */
    @Override
    public void setMicrophoneLock(String objectId, int microphoneId, int lockSate, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId, microphoneId, lockSate));
        String url = HttpURL.lockMicrophoneUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", objectId)
                .params("microphoneId", "" + microphoneId)
                .params("lockSate", "" + lockSate)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Turns the voice of seated user toSsId on (type "1") or off (type "0"). Every value arrives
     * from the caller as a String, including loginKey, so nothing is converted before sending.
     * The signed order matches the param order.
     */
    @Override
    public void setMicVoice(final String crId, final String toSsId, final String loginKey,
                                 final String microphoneId, final String type, final ICommonListener listener) {
        // The argument order is crId, toSsId, loginKey, microphoneId, type, but the join and the
        // body start with loginKey and then toSsId and crId. Callers fill the argument positions,
        // while the checksum and body keep their own order.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(
                loginKey,
                toSsId,
                crId,
                microphoneId,
                type));
        String url = HttpURL.updateRoomNoticeUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("toSsId", toSsId)
                .params("crId", crId)
                .params("microphoneId", microphoneId)
                .params("type", type)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    // The Long content is handed on like the other seat actions, and library
                    // failures are forwarded unchanged with their cause.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Loads room crId's contribution ranking of the given type as a list of
     * ChatRoomExpenseInfoBean. type goes out through String.valueOf, which gives the same text as
     * "" + type, for example 1 as "1".
     */
    @Override
    public void queryRoomContributionList(String crId, int type, final ICommonListener listener) {
        // type is joined as an int after the login key and crId; the body carries the same three
        // values in that order.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, type));
        String url = HttpURL.expenseTotalListUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("type", String.valueOf(type))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomExpenseInfoBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeanCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomExpenseInfoBeanCommonListDomain != null && chatRoomExpenseInfoBeanCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomExpenseInfoBeanCommonListDomain.getContent());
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
     * Loads the charm board (type 1 this week, 2 all). No login key is sent.
     * The checksum joins type, offset and count in that order.
     */
    @Override
    public void queryCharmList(int type, int offset, int count,final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(type, offset, count));
        String url = HttpURL.totalTopListUrl;
        // offset and count are sent as text, for example offset 20 and count 10 as "20" and "10",
        // in the same order as they are signed after type.
        OkHttpUtils.post(url)
                .tag(url)
                .params("type", String.valueOf(type))
                .params("offset", String.valueOf(offset))
                .params("count", String.valueOf(count))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomExpenseInfoBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeanCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomExpenseInfoBeanCommonListDomain != null && chatRoomExpenseInfoBeanCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomExpenseInfoBeanCommonListDomain.getContent());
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
     * Loads the wealth board. type is the only value sent and signed; offset and count are unused.
     */
    @Override
    public void queryWealthList(int type, int offset, int count,final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(type));
        String url = HttpURL.totalTopMonthlyUrl;
        // Only type is sent, so two calls with the same type carry identical params and an
        // identical checksum whatever offset and count were passed.
        OkHttpUtils.post(url)
                .tag(url)
                .params("type", String.valueOf(type))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomExpenseInfoBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeanCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomExpenseInfoBeanCommonListDomain!= null && chatRoomExpenseInfoBeanCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomExpenseInfoBeanCommonListDomain.getContent());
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
     * Loads the users who sent ssId the most gifts. ssId and type go out through String.valueOf.
     */
    @Override
    public void queryUserContributors(long ssId, int type,final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId, type));
        String url = HttpURL.personalExpenseTotalListUrl;
        // For ssId 1001 and type 1 the join is 1001, 1 and the body has ssId "1001" and type "1".
        // No login key is sent or signed.
        OkHttpUtils.post(url)
                .tag(url)
                .params("ssId", String.valueOf(ssId))
                .params("type", String.valueOf(type))
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ChatRoomExpenseInfoBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ChatRoomExpenseInfoBean> chatRoomExpenseInfoBeanCommonListDomain, Request request, @Nullable Response response) {
                        if (chatRoomExpenseInfoBeanCommonListDomain != null && chatRoomExpenseInfoBeanCommonListDomain.verifyData()) {
                            listener.onSuccess(chatRoomExpenseInfoBeanCommonListDomain.getContent());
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
     * GET of room objectId's expense total, formatted into expenseSumUrl and signed over objectId
     * alone. The content is read as a Long and passed to onSuccess unchanged.
     */
    @Override
    public void queryRoomExpenseSum(String objectId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(objectId));
        String url = HttpURL.expenseSumUrl;
        OkHttpUtils.get(String.format(url, objectId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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
     * Fetches the gift list with a bare POST: no params, no checksum header and no login key. The
     * listener is typed for List<GiftDomain>, and the getContent() of the
     * CommonListDomain<GiftDomain> read here is handed straight to it.
     */
    @Override
    public void queryGiftList(final ICommonListener<List<GiftDomain>> listener) {
        String url = HttpURL.chatroomGiftListUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .execute(new ResponseCallBack<CommonListDomain<GiftDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<GiftDomain> giftDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (giftDomainCommonListDomain != null && giftDomainCommonListDomain.verifyData()) {
                            listener.onSuccess(giftDomainCommonListDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The library's exception is dropped and a new one without a message is
                        // sent instead, so the listener sees the same kind of error for a network
                        // failure as for a bad body.
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void sendGift(Long toSsId, Long giftId, String crId, int number, int freeze, final ICommonListener listener) {
        // The join lists login key, toSsId, giftId, crId, number, freeze, matching the body order.
        // Two names differ on the wire: crId is sent as roomId and freeze as type. A null toSsId
        // or giftId would be sent as the text "null".
        String checkSum = CheckSumUtils.getCheckSum
                (CheckSumUtils.joinWithAmpersand(currentLoginKey(),
                        toSsId,
                        giftId,
                        crId,
                        number,
                        freeze));
        final String sendGiftUrl = HttpURL.sendGiftUrl;
        // The URL constant is held in a final local and used for both the request and its tag.
        OkHttpUtils.post(sendGiftUrl)
                .tag(sendGiftUrl)
                .params("loginKey", currentLoginKey())
                .params("toSsId", "" + toSsId)
                .params("giftId", "" + giftId)
                .params("roomId", crId)
                .params("number", "" + number)
                .params("type", "" + freeze)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> commonDomain, Request request, @Nullable Response response) {
                        // Replies marked as coming from the cache are skipped entirely, so no
                        // listener call is made for them; a caller waiting for one callback waits
                        // for a network reply or for onError.
                        if (!isFromCache) {
                            if (commonDomain != null && commonDomain.verifyData()) {
                                listener.onSuccess(commonDomain.getContent());
                            } else {
                                listener.onError(new Exception());
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Failures are forwarded whatever isFromCache says, unlike the success
                        // path above, which ignores cached replies.
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryAllRoomTags(final ICommonListener listener) {
        // The timeStamp value is fixed at "1", so every call sends and signs the same single value
        // and the request never varies. queryAllRoomBgs uses the same field name but takes its
        // value from the caller.
        String timeStamp = "1";
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(timeStamp));
        String url = HttpURL.roomTagListUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("timeStamp", timeStamp)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<SSChatRoomTagModelDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<SSChatRoomTagModelDomain> ssChatRoomTagModelDomainCommonListDomain, Request request, @Nullable Response response) {
                        if (ssChatRoomTagModelDomainCommonListDomain!=null && ssChatRoomTagModelDomainCommonListDomain.verifyData()){
                            listener.onSuccess(ssChatRoomTagModelDomainCommonListDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // As in queryGiftList, the cause is replaced with an Exception that has no
                        // message.
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void queryRecommendRooms(long roomTagId, int offset, int count, final ICommonListener listener) {
        // Worked example: roomTagId 3, offset 0 and count 20 are signed in that order and sent as
        // "3", "0" and "20". Nothing here checks that count is positive or offset non-negative
        // before sending.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(roomTagId, offset, count));
        String url = HttpURL.recommendRoomV2Url;
        OkHttpUtils.post(url)
                .tag(url)
                .params("roomTagId", "" + roomTagId)
                .params("offset", "" + offset)
                .params("count", "" + count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            // A null body or a failed verifyData() is reported with a fixed text
                            // message instead of an empty Exception; the next four methods use the
                            // same message.
                            listener.onError(new Exception("服务端异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryFavoriteRooms(long ssId, int offset, int count, final ICommonListener listener) {
        // The same three values are used three times: signed, formatted into collectRoomListUrl in
        // the order ssId, offset, count, and sent again as body params. A change to one of these
        // uses must be repeated in the other two. For ssId 9, offset 10 and count 10, each place
        // receives 9, 10, 10.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId, offset, count));
        String url = HttpURL.collectRoomListUrl;
        OkHttpUtils.post(String.format(url, ssId, offset, count))
                .tag(url)
                .params("ssId", "" + ssId)
                .params("offset", "" + offset)
                .params("count", "" + count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception("服务端异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryOfficialRooms(int offset, int count, final ICommonListener listener) {
        // Pages the official room list; only offset and count are signed and sent, with no login
        // key or user id.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(offset, count));
        String url = HttpURL.officialRoomListUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("offset", "" + offset)
                .params("count", "" + count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain !=null && listCommonDomain.verifyData()){
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception("服务端异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void getUserRoom(long ssId, final ICommonListener listener) {
        // Loads the rooms of user ssId as a list of ChatRoomInfoDomain; ssId is the only value
        // signed and sent.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId));
        String url = HttpURL.userRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("ssId", "" + ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain!=null && listCommonDomain.verifyData()){
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception("服务端异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryPersonalRoom(long ssId, final ICommonListener listener) {
        // Same request form as getUserRoom, but posted to personalChatRoomUrl and read as a single
        // ChatRoomInfoDomain rather than a list.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId));
        String url = HttpURL.personalChatRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("ssId", "" + ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChatRoomInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> chatRoomInfoDomainCommonDomain, Request request, @Nullable Response response) {
                        if (chatRoomInfoDomainCommonDomain != null && chatRoomInfoDomainCommonDomain.verifyData()) {
                            listener.onSuccess(chatRoomInfoDomainCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception("服务端异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void getSingleChatRoomInfo(final ICommonListener listener) {
        // Signs and sends only the current login key, to belongMeRoomUrl, and hands back one
        // ChatRoomInfoDomain. createRoom, hasOwnRoom and getSingleRoomConfig send the identical
        // body to other URLs.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey()));
        String url = HttpURL.belongMeRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChatRoomInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> chatRoomInfoDomainCommonDomain, Request request, @Nullable Response response) {
                        if (chatRoomInfoDomainCommonDomain != null && chatRoomInfoDomainCommonDomain.verifyData()) {
                            listener.onSuccess(chatRoomInfoDomainCommonDomain.getContent());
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
     * Same shape as getSingleChatRoomInfo, posted to createRoomUrl. Returns the user's room,
     * created if missing.
     */
    @Override
    public void createRoom(final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey()));
        String url = HttpURL.createRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChatRoomInfoDomain>>() {
                    // The content is the ChatRoomInfoDomain returned by createRoomUrl, delivered
                    // the same way as in getSingleChatRoomInfo.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> chatRoomInfoDomainCommonDomain, Request request, @Nullable Response response) {
                        if (chatRoomInfoDomainCommonDomain != null && chatRoomInfoDomainCommonDomain.verifyData()) {
                            listener.onSuccess(chatRoomInfoDomainCommonDomain.getContent());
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

    @Override
    public void hasOwnRoom(final ICommonListener listener) {
        // Posts only the login key to roomBannersUrl and reads the content as a Boolean, which the
        // listener receives on success. A body that fails verifyData() gives an empty Exception,
        // not false.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey()));
        String url = HttpURL.roomBannersUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Boolean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Boolean> booleanCommonDomain, Request request, @Nullable Response response) {
                        if (booleanCommonDomain != null && booleanCommonDomain.verifyData()) {
                            listener.onSuccess(booleanCommonDomain.getContent());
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

    @Override
    public void searchRooms(final String key, final ICommonListener listener) {
        // Searches rooms by key alone, signed and sent unchanged; no paging values are involved,
        // unlike searchFamilyRooms.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(key));
        String url = HttpURL.searchRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("key", key)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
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
     * Searches family rooms: the search key is sent as key, followed by offset and count.
     */
    @Override
    public void searchFamilyRooms(String key, int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(key, offset, count));
        String url = HttpURL.searchFamilyRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("key", key)
                .params("offset", "" + offset)
                .params("count", "" + count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    // offset 0 and count 20 go out as "0" and "20" after the key, and are joined
                    // after it in the same order.
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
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

    @Override
    public void queryRoomVersion(final ICommonListener listener) {
        // A plain GET of roomVersionUrl with no header, params or checksum. The content is read as
        // a String and passed on as is.
        String url = HttpURL.roomVersionUrl;
        OkHttpUtils.get(url)
                .tag(url)
                .execute(new ResponseCallBack<CommonDomain<String>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<String> stringCommonDomain, Request request, @Nullable Response response) {
                        if (stringCommonDomain != null && stringCommonDomain.verifyData()) {
                            listener.onSuccess(stringCommonDomain.getContent());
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
     * Reads the login key once, so the signed value and the sent value are the same string.
     * Kicks user toSsId out of room crId for duration. A bad body is reported with a fixed text
     * message.
     */
    @Override
    public void kickRoomUser(final int toSsId, String crId, long duration, final ICommonListener listener) {
        String loginKey = currentLoginKey();
        // For toSsId 7, crId "r1" and duration 600 the join is login key, 7, "r1", 600 and the
        // body carries "7" and "600". The header is set before the params here, which does not
        // affect the checksum since it was already computed.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, toSsId, crId, duration));
        String url = HttpURL.kickMemberUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .headers("checkSum", checkSum)
                .params("loginKey", loginKey)
                .params("toSsId", "" + toSsId)
                .params("crId", crId)
                .params("duration", "" + duration)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception("接口异常"));
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });

    }

    /**
     * Sends a report on objectId (a user or a room) with its description and type, signed after
     * the login key in that order.
     */
    @Override
    public void sendReport(long objectId, String description, final int type, final ICommonListener listener) {
        // objectId is a long sent as decimal text and type an int, so a report on id 42 with type
        // 2 sends "42" and "2". The login key is read twice, once for the join and once for the
        // body.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), objectId, description, type));
        String url = HttpURL.informUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("objectId", "" + objectId)
                .params("description", description)
                .params("type", "" + type)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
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

    @Override
    public void queryRoomExpressions(String crId, final ICommonListener<List<ExpressionDomain>> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId));
        String url = HttpURL.dynamicExpressionList2Url;
        // crId is signed and sent alone, with no login key, and the reply is read as a list of
        // ExpressionDomain.
        OkHttpUtils.post(url)
                .tag(url)
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonListDomain<ExpressionDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonListDomain<ExpressionDomain> expressionDomainCommonListDomain, Request request, @Nullable Response response) {
                        // Cached replies are ignored, as in sendGift, so the listener is called
                        // from here only for a network response.
                        if (!isFromCache) {
                            if (expressionDomainCommonListDomain != null && expressionDomainCommonListDomain.verifyData()) {
                                listener.onSuccess(expressionDomainCommonListDomain.getContent());
                            } else {
                                listener.onError(new Exception());
                            }
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Failures become a message-less Exception; the original cause is not
                        // passed on.
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Reads the login key once for both signing and sending. flag is "1" when the user enters
     * the room and "0" when the user leaves it.
     */
    @Override
    public void enterOrLeaveRoom(String crId, String flag, final ICommonListener listener) {
        String loginKey = currentLoginKey();
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId, flag));
        String url = HttpURL.comeAndOutRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", crId)
                .params("flag", flag)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Unlike the success path, a failed request is reported with a fresh
                        // Exception, dropping the library's cause.
                        listener.onError(new Exception());
                    }
                });
    }

    /**
     * Reports that the IM account accId has gone out of the room. No login key is sent. accId is
     * signed after crId.
     */
    @Override
    public void reportMemberExit(final String crId, String accId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId, accId));
        // The endpoint is setRoomTopicUrl; crId and accId are its only body fields, in the same
        // order as they are signed.
        String url = HttpURL.setRoomTopicUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("crId", crId)
                .params("accId", accId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * Reads the login key once. title is sent as roomAfficheTitle and content as roomAffiche. The
     * long crId is converted with String.valueOf, so 42 is sent as "42".
     */
    @Override
    public void updateRoomAffiche(long crId, String title, String content, final ICommonListener<Long> listener) {
        String loginKey = currentLoginKey();
        // Joins login key, crId, title, content; the long crId is joined as a number while the
        // body carries its String.valueOf text.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId, title, content));
        String url = HttpURL.updateRoomAfficheUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", String.valueOf(crId))
                .params("roomAfficheTitle", title)
                .params("roomAffiche", content)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> memberId, Request request, @Nullable Response response) {
                        if (memberId != null && memberId.verifyData()) {
                            listener.onSuccess(memberId.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void getRoomAdminList(String crId, final ICommonListener<List<ChatRoomUserInfoDomain>> listener) {
        // GET with crId formatted into roomAdminUserUrl and signed alone. The listener is typed
        // for a list of ChatRoomUserInfoDomain, read here from a CommonDomain rather than a
        // CommonListDomain.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId));
        String url = HttpURL.roomAdminUserUrl;
        OkHttpUtils.get(String.format(url, crId))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomUserInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomUserInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void favoriteRoom(String crId, final ICommonListener<Long> listener) {
        // Posts to addCollectRoomUrl, reading the login key once so the signed and sent key are
        // the same string. cancelFavoriteRoom sends the same body to cancelCollectRoomUrl.
        String loginKey = currentLoginKey();
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId));
        String url = HttpURL.addCollectRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * Same shape as favoriteRoom, posted to cancelCollectRoomUrl.
     */
    @Override
    public void cancelFavoriteRoom(final String crId, final ICommonListener<Long> listener) {
        String loginKey = currentLoginKey();
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, crId));
        String url = HttpURL.cancelCollectRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", loginKey)
                .params("crId", crId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void queryRoomUsers(String crId, int offset, int count, final ICommonListener listener) {
        // No body params are added: crId, offset and count reach the server only through the
        // formatted roomCollectUserUrl, in the same order as they are signed. For crId "r1",
        // offset 0 and count 30, both places receive "r1", 0, 30.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(crId, offset, count));
        String url = HttpURL.roomCollectUserUrl;
        OkHttpUtils.post(String.format(url, crId, offset, count))
                .tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomUserInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomUserInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void getChildRoomNum(final String masterCrId, final ICommonListener listener) {
        // masterCrId is the only value signed and sent; the content is read as one
        // ChildChatRoomNumBean.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(masterCrId));
        String url = HttpURL.openChildRoomNumUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("masterCrId", masterCrId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChildChatRoomNumBean>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChildChatRoomNumBean> childChatRoomNumBeanCommonDomain, Request request, @Nullable Response response) {
                        if (childChatRoomNumBeanCommonDomain != null && childChatRoomNumBeanCommonDomain.verifyData()) {
                            listener.onSuccess(childChatRoomNumBeanCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(new Exception());
                    }
                });
    }

    @Override
    public void createChatRoom(final String masterCrId, int isPrivateRoom, String roomTitle, String roomBg, String roomPwd, int state, int toneQuality, int freeMicrophone, final ICommonListener listener) {
        // Posts to openChildRoom2Url under masterCrId. The join order login key, masterCrId,
        // isPrivateRoom, roomTitle, roomBg, roomPwd, state, toneQuality, freeMicrophone matches
        // the body, and each int goes out as decimal text. Unlike updateChatRoom, this request has
        // no personalRoomShow or showType fields and sends masterCrId instead of crId.
        String checkSum = CheckSumUtils.getCheckSum(
                CheckSumUtils.joinWithAmpersand
                        (currentLoginKey(), masterCrId, isPrivateRoom, roomTitle, roomBg, roomPwd, state, toneQuality, freeMicrophone));
        String url = HttpURL.openChildRoom2Url;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("masterCrId", masterCrId)
                .params("isPrivateRoom", "" + isPrivateRoom)
                .params("roomTitle", roomTitle)
                .params("roomBg", roomBg)
                .params("roomPwd", roomPwd)
                .params("state", "" + state)
                .params("toneQuality", "" + toneQuality)
                .params("freeMicrophone", "" + freeMicrophone)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Forwards the library's exception, unlike the neighbouring
                        // getChildRoomNum and queryChildRooms, which replace it with a new one.
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryChildRooms(final String masterCrId, final ICommonListener listener) {
        // Loads the rooms under masterCrId as a list of ChatRoomInfoDomain, signed over masterCrId
        // alone.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(masterCrId));
        String url = HttpURL.childRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("masterCrId", masterCrId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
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
     * Loads the show switches for code. On success the content is a List of SSResSwitchInfoDomain.
     */
    @Override
    public void querySwitches(String code, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(code));
        String url = HttpURL.getSwitchShowUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("code", code)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<SSResSwitchInfoDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<SSResSwitchInfoDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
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
     * phase is sent under the name phase and signed after the login key and crId.
     */
    @Override
    public void setHandChatPhase(String crId, int phase, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, phase));
        // setHandChatPhase, setPkPhase and updateStage build identical requests from the same
        // three values; only the URL differs: handChatPhaseUrl, pkChatPhaseUrl and
        // goodVoicePhaseUrl. A phase of 2 is sent as "2" and joined after the login key and crId.
        String url = HttpURL.handChatPhaseUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("phase", "" + phase)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * The user on seat microphoneId chooses the user on seat toMicrophoneId. Both are long values
     * turned into text with "" + value.
     */
    @Override
    public void saveHeartbeatChoice(String crId, long microphoneId, long toMicrophoneId, final ICommonListener<Long> listener) {
        // saveHeartbeatChoice and saveGoodVoiceChoice build the same body and checksum and differ
        // only in posting to saveHeartbeatChooseUrl or saveGoodVoiceChooseUrl. Seat 1 choosing
        // seat 4 sends "1" and "4".
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand
                (currentLoginKey(), crId, microphoneId, toMicrophoneId));
        String url = HttpURL.saveHeartbeatChooseUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("microphoneId", "" + microphoneId)
                .params("toMicrophoneId", "" + toMicrophoneId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * Moves the PK stage of the room to phase, signed after the login key and crId.
     */
    @Override
    public void setPkPhase(String crId, int phase, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, phase));
        String url = HttpURL.pkChatPhaseUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("phase", "" + phase)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * Moves the stage of the room's mode to phase, sent under the same param name that
     * setHandChatPhase and setPkPhase use.
     */
    @Override
    public void updateStage(String crId, int phase, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), crId, phase));
        String url = HttpURL.goodVoicePhaseUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("phase", "" + phase)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * The user on seat microphoneId chooses the user on seat toMicrophoneId. They are signed in
     * the same order after the login key and crId.
     */
    @Override
    public void saveGoodVoiceChoice(String crId, long microphoneId, long toMicrophoneId, final ICommonListener<Long> listener) {
        String checkSum = CheckSumUtils.getCheckSum
                (CheckSumUtils.joinWithAmpersand(currentLoginKey(),
                        crId,
                        microphoneId,
                        toMicrophoneId));
        String url = HttpURL.saveGoodVoiceChooseUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .params("crId", crId)
                .params("microphoneId", "" + microphoneId)
                .params("toMicrophoneId", "" + toMicrophoneId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<Long>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<Long> longCommonDomain, Request request, @Nullable Response response) {
                        if (longCommonDomain != null && longCommonDomain.verifyData()) {
                            listener.onSuccess(longCommonDomain.getContent());
                        } else {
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
     * Loads every room background. timeStamp is the only value sent and signed.
     */
    @Override
    public void queryAllRoomBgs(String timeStamp, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(timeStamp));
        // The timeStamp comes from the caller and is signed and sent unchanged; queryAllRoomTags
        // uses the same field name with a fixed value. The content is read as a List of
        // ChatRoomBgDomain.
        String url = HttpURL.roomBgListUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("timeStamp", timeStamp)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomBgDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomBgDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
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
     * The long option is the only value sent and signed.
     */
    @Override
    public void loadRoomBgList(long option, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(option));
        // roomBgOptionsUrl is read into the same List of ChatRoomBgDomain as queryAllRoomBgs, but
        // selected by the numeric option, for example 2 sent as "2".
        String url = HttpURL.roomBgOptionsUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("option", "" + option)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<List<ChatRoomBgDomain>>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<List<ChatRoomBgDomain>> listCommonDomain, Request request, @Nullable Response response) {
                        if (listCommonDomain != null && listCommonDomain.verifyData()) {
                            listener.onSuccess(listCommonDomain.getContent());
                        } else {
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
     * Posts only the current login key to currentRoomUrl. The listener is typed for
     * ChatRoomInfoDomain, the content type of the CommonDomain read here.
     */
    @Override
    public void getSingleRoomConfig(final ICommonListener<ChatRoomInfoDomain> listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey()));
        String url = HttpURL.currentRoomUrl;
        OkHttpUtils.post(url)
                .tag(url)
                .params("loginKey", currentLoginKey())
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack<CommonDomain<ChatRoomInfoDomain>>() {
                    @Override
                    public void onResponse(boolean isFromCache, CommonDomain<ChatRoomInfoDomain> chatRoomInfoDomainCommonDomain, Request request, @Nullable Response response) {
                        if (chatRoomInfoDomainCommonDomain != null && chatRoomInfoDomainCommonDomain.verifyData()) {
                            listener.onSuccess(chatRoomInfoDomainCommonDomain.getContent());
                        } else {
                            listener.onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // Like each method after createChatRoom, this replaces the failure cause
                        // with a new Exception that has no message.
                        listener.onError(new Exception());
                    }
                });
    }

}
