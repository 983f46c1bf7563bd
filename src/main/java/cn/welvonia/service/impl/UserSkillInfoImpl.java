/*
 * Sends skill-related requests to a server and reports each outcome to an ICommonListener. Every
 * request method joins its arguments with CheckSumUtils.joinWithAmpersand, turns that into a
 * checksum, and posts the values through OkHttpUtils with the checksum in a "checkSum" header and
 * the URL template as the request tag. Its callback casts the parsed body to CommonDomain. A null
 * or unverified body goes to listener.onError with a new Exception, and otherwise the body's
 * content goes to listener.onSuccess. Methods that act for the signed-in user read the login key
 * from Sheng's current user and format it into the URL. The only state the methods share is the
 * lazily created singleton.
 */
package cn.welvonia.service.impl;

import android.support.annotation.Nullable;

import cn.welvonia.Sheng;
import cn.welvonia.domain.ChatUserSkillComment;
import cn.welvonia.domain.ChatUserSkillModelDomain;
import cn.welvonia.domain.CommonDomain;
import cn.welvonia.domain.UserSkillSongSheetDomain;
import cn.welvonia.domain.UserSkillTypeDomain;
import cn.welvonia.httputils.OkHttpUtils;
import cn.welvonia.httputils.callback.ResponseCallBack;
import cn.welvonia.imp.ICommonListener;
import cn.welvonia.service.IUserSkillInfoService;
import cn.welvonia.url.HttpURL;
import cn.welvonia.utils.CheckSumUtils;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds no per-request state, so one instance serves every caller. All results are delivered
 * through the callbacks rather than returned.
 */
public class UserSkillInfoImpl implements IUserSkillInfoService {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static UserSkillInfoImpl instance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private UserSkillInfoImpl() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check, made while
     * holding the class lock, stops two threads that both saw null from each building an instance.
     */
    public static UserSkillInfoImpl getInstance() {
        if (instance == null) {
            synchronized (UserSkillInfoImpl.class) {
                if (instance == null)
                    instance = new UserSkillInfoImpl();
            }

        }
        return instance;
    }

    /**
     * Reads the key fresh on every call. There is no null check, so a current user must be set
     * before any method that uses the login key runs.
     */
    private String currentLoginKey() {
        return Sheng.getInstance().getCurrentUser().getLoginKey();
    }


    /**
     * Posts only the timeStamp, and the checksum is computed over that same value. The listener
     * receives the list of skill types from the body's content.
     */
    public void loadSkillTypes(String timeStamp, final ICommonListener listener) {
        // The joined string depends on argument order, so the order passed to joinWithAmpersand
        // must stay as it is or the checksum changes.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(timeStamp));
        String url = HttpURL.allSkillTypesUrl;
        // The tag is the unformatted URL template, so every request to this endpoint carries the
        // same tag whatever its parameters.
        OkHttpUtils.post(url).tag(url).params("timeStamp", timeStamp)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // Only baseResult decides which listener method runs. The cache flag, request
                    // and response are passed in but do not affect the outcome.
                    public void handleResult(boolean isCache, CommonDomain<List<UserSkillTypeDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            // The exception has no message or cause, so the listener cannot tell a
                            // null body from one that failed verifyData.
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        // The exception is passed through as received and may be null, as its
                        // annotation allows.
                        listener.onError(e);
                    }
                });
    }

    /**
     * Follows the same steps as loadSkillTypes, but posts to the recommended-types endpoint. The
     * result type is the same.
     */
    public void loadRecommendSkillTypes(String timeStamp, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(timeStamp));
        String url = HttpURL.recommendSkillTypesUrl;
        OkHttpUtils.post(url).tag(url).params("timeStamp", timeStamp)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<UserSkillTypeDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }


    /**
     * The talent bounds are not sent as form fields. They are substituted into the URL template in
     * the order low then high, for example 1 and 5 fill the first and second placeholders. The
     * checksum still covers all five values in the order shown. A null mySsId is sent as the text
     * "null", because of the string concatenation.
     */
    public void loadChatSkillModels(int lowTalentNum, int highTalentNum, int sex, Long mySsId, int skillTypeId, final ICommonListener listener) {
        // The checksum argument order runs low, high, sex, mySsId, skillTypeId. The talent bounds
        // appear in it even though they travel only in the URL.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(lowTalentNum, highTalentNum, sex, mySsId, skillTypeId));
        String url = HttpURL.searchSkillsUrl;
        OkHttpUtils.post(String.format(url, lowTalentNum, highTalentNum)).tag(url).params("sex", sex + "")
                .params("mySsId", mySsId + "").params("skillTypeId", skillTypeId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillModelDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * The offset and count go into both the URL and the form fields. They are converted to strings
     * before formatting, so offset 20 and count 10 produce "20" and "10" in both places.
     */
    public void loadChatSkillModelsPage(int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(offset, count));
        String url = HttpURL.recommendSkillsUrl;
        OkHttpUtils.post(String.format(url, offset + "", count + "")).tag(url).params("offset", offset + "")
                .params("count", count + "").headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    // Parsing is the same as in every other method: the raw body is cast, and
                    // handleResult checks it.
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillModelDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * All three values are sent as form fields, and the URL is used unformatted. The checksum
     * order type, offset, count matches the field order.
     */
    public void loadSkillModelsByType(int type, int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(type, offset, count));
        String url = HttpURL.talentRecommendTotalUrl;
        OkHttpUtils.post(url).tag(url).params("type", type + "")
                .params("offset", offset + "").params("count", count + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    // Success and failure are routed the same way as in the other methods.
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillModelDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Adds skillTypeId ahead of the type, offset and count used by loadSkillModelsByType. The
     * checksum order must match the four fields as listed.
     */
    public void loadSkillModelsByTypeAndSkill(int skillTypeId, int type, int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(skillTypeId, type, offset, count));
        String url = HttpURL.recommendSkillBySkillTypeIdUrl;
        OkHttpUtils.post(url).tag(url)
                .params("skillTypeId", skillTypeId + "").params("type", type + "")
                .params("offset", offset + "").params("count", count + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    // Delivers a list of skill models on success.
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillModelDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Sends the ssId as its only field, and the checksum is computed over that value alone. The
     * URL is used unformatted.
     */
    public void loadSkillModelsBySsId(String ssId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(ssId));
        String url = HttpURL.userSkillsUrl;
        OkHttpUtils.post(url).tag(url).params("ssId", ssId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    // Results flow through handleResult, like every other method here.
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillModelDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }


    @Override
    public void queryUserSkillById(String skillId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(skillId));
        String url = HttpURL.userSkillInfoUrl;
        OkHttpUtils.post(url).tag(url).params("skillId", skillId)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    // The raw cast hands the body to a handleResult typed for a single model.
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    public void handleResult(boolean isCache, CommonDomain<ChatUserSkillModelDomain> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });

    }

    @Override
    public void saveUserSkill(final String audioUrl, final String videoUrl, final int skillTypeId,
                              final String skillCoverFull, final String skillCover, final int audioDuration,
                              final double price, final String skillDes, final ICommonListener listener) {
        String loginKey = Sheng.getInstance().getCurrentUser().getLoginKey();
        // price is a double, so it becomes a string such as "9.5", or "10.0" for a whole number.
        // The same double is passed to joinWithAmpersand, so the checksum and the form field agree
        // only if both turn it into text the same way.
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(loginKey, audioUrl, videoUrl, skillTypeId, skillCoverFull,
                skillCover, audioDuration, price, skillDes));
        String url = HttpURL.submitUserSkillInfoUrl;
        // Only the login key is formatted into the URL. Every other value travels as a form field.
        OkHttpUtils.post(String.format(url, loginKey)).tag(url)
                .params("audioUrl", audioUrl)
                .params("videoUrl", videoUrl)
                .params("skillTypeId", skillTypeId + "")
                .params("skillCoverFull", skillCoverFull)
                .params("skillCover", skillCover)
                .params("audioDuration", audioDuration + "")
                .params("price", price + "")
                .params("skillDes", skillDes)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // On success the listener receives the body's content as a Long.
                    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    @Override
    public void queryUserSkills(final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey()));
        String url = HttpURL.userAppliedSkillsUrl;
        OkHttpUtils.post(String.format(url, currentLoginKey())).tag(url)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // The content is typed as a list of UserSkillTypeDomain, the same element type
                    // used for the skill-type lists.
                    public void handleResult(boolean isCache, CommonDomain<List<UserSkillTypeDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * All three values are already strings. They are formatted into the URL in the order skillId,
     * offset, count, and they are also posted as form fields.
     */
    public void loadSkillComments(String skillId, String offset, String count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(skillId, offset, count));
        String url = HttpURL.skillCommentsUrl;
        OkHttpUtils.post(String.format(url, skillId, offset, count)).tag(url)
                .params("skillId", skillId)
                .params("offset", offset).params("count", count)
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // The listener receives the list of comments for the requested page.
                    public void handleResult(boolean isCache, CommonDomain<List<ChatUserSkillComment>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * The checksum begins with the login key and then follows the five values in form-field order.
     * The URL carries only the login key. The score is passed through as a string with no range
     * check here.
     */
    public void addSkillComment(String content, String score, String toSsId, String toSkillId, String toOrderId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), content, score, toSsId, toSkillId, toOrderId));
        String url = HttpURL.submitSkillCommentUrl;
        OkHttpUtils.post(String.format(url, currentLoginKey())).tag(url).params("content", content)
                .params("score", score).params("toSsId", toSsId).params("toSkillId", toSkillId)
                .params("toOrderId", toOrderId).headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // On success the content is a Long, which is passed to the listener as is.
                    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * The checksum order is login key, skillId, omId. The two ids are sent as decimal strings.
     */
    public void addSkillSong(long skillId, long omId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), skillId, omId));
        String url = HttpURL.submitSkillSongSheetUrl;
        OkHttpUtils.post(String.format(url, currentLoginKey())).tag(url)
                .params("skillId", skillId + "").params("omId", omId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // Verification and routing are the same as in the other write methods.
                    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Takes the same shape as addSkillSong, but sends a sheetId instead of omId and posts to the
     * delete endpoint.
     */
    public void deleteSkillSong(long skillId, long sheetId, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), skillId, sheetId));
        String url = HttpURL.deleteSkillSongSheetUrl;
        OkHttpUtils.post(String.format(url, currentLoginKey())).tag(url)
                .params("skillId", skillId + "").params("sheetId", sheetId + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // The listener receives a Long on success.
                    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Extends deleteSkillSong's fields with a type value, which is appended last in both the
     * checksum and the form fields. This method does not interpret the type itself.
     */
    public void moveSkillSong(long skillId, long sheetId, int type, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(currentLoginKey(), skillId, sheetId, type));
        String url = HttpURL.changeSongSheetPositionUrl;
        OkHttpUtils.post(String.format(url, currentLoginKey())).tag(url)
                .params("skillId", skillId + "").params("sheetId", sheetId + "")
                .params("type", type + "").headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // Success and failure are handled the same way as in the other song-sheet
                    // calls.
                    public void handleResult(boolean isCache, CommonDomain<Long> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }

    /**
     * Unlike loadChatSkillModelsPage, this passes numbers rather than strings to String.format, so
     * the URL template's placeholders must accept a long and two ints. The same three values are
     * also posted as form fields and appear in the checksum in the same order.
     */
    public void loadSongSheetsBySkill(long skillId, int offset, int count, final ICommonListener listener) {
        String checkSum = CheckSumUtils.getCheckSum(CheckSumUtils.joinWithAmpersand(skillId, offset, count));
        String url = HttpURL.skillSongSheetUrl;
        OkHttpUtils.post(String.format(url, skillId, offset, count))
                .tag(url).params("skillId", skillId + "")
                .params("offset", offset + "").params("count", count + "")
                .headers("checkSum", checkSum)
                .execute(new ResponseCallBack() {
                    @Override
                    public void onResponse(boolean isFromCache, Object o, Request request, @Nullable Response response) {
                        handleResult(isFromCache, (CommonDomain) o, request, response);
                    }

                    // The content is a list of UserSkillSongSheetDomain for the requested page.
                    public void handleResult(boolean isCache, CommonDomain<List<UserSkillSongSheetDomain>> baseResult, Request request, @Nullable Response response) {
                        if (baseResult == null || !baseResult.verifyData()) {
                            listener.onError(new Exception());
                        } else {
                            listener.onSuccess(baseResult.getContent());
                        }
                    }

                    @Override
                    public void onError(boolean isFromCache, Call call, @Nullable Response response, @Nullable Exception e) {
                        listener.onError(e);
                    }
                });
    }
}
