/*
 * Hosts one web page in a WebView and routes its links to native screens or outside apps. onCreate
 * reads the URL, title and behaviour flags from the launching Intent, then configures the WebView,
 * the title bar and the share button. onResume decides whether to (re)load the page, using the
 * flags pageFinished, shareRequested and firstResume, which the WebView client and the share
 * button also update. Back handling, from the title bar or the hardware key, walks the WebView
 * history before finishing or opening the main tab. The file-chooser callbacks and the deferred
 * WebView destroy are kept in fields until the matching result or handler message arrives.
 */
package cn.welvonia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.Sheng;
import cn.welvonia.activity.dialog.YYSPersonShareDialog;
import cn.welvonia.domain.SharedInfoDomain;
import cn.welvonia.domain.UserDomain;
import cn.welvonia.service.impl.IAccountServiceImpl;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.widget.MyWebView;

import com.config.app.core.ConfigManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class YYSWebViewActivity extends YYSBaseActivity {
    private String url;

    private String title;
    private String deepLink;
    private MyWebView webView;
    private ImageButton backButton;
    private TextView titleView;
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> fileChooserCallback;
    /**
     * When true, leaving with no web history left opens the main tab instead of just finishing.
     */
    private boolean isStart = false;
    /**
     * When true, back always finishes at once, and the page loads only on the first resume.
     */
    private boolean isJustFinish = false;
    private int userLogin;
    private String loginKey;
    /**
     * Set by onPageFinished. While false, onResume reloads the page, for example after returning
     * from the login screen without logging in.
     */
    private boolean pageFinished = false;
    private boolean downloadEnabled = false;
    /**
     * Set when the share button is tapped so the resume after the share dialog does not reload the
     * page. It is cleared on every link the WebView intercepts.
     */
    private boolean shareRequested = false;
    private boolean firstResume = true;
    private YYSPersonShareDialog shareDialog;
    private UserDomain currentUser;
    private IWXAPI wxApi;

    private boolean zoomEnabled;
    private int shareType;
    private String shareImageUrl, shareUrl;
    /**
     * Each path constant is matched by substring in shouldOverrideUrlLoading; the first four
     * expect a numeric id right after the first '='.
     */
    private final String infoPath = "/info.html?ssId=";
    private final String skillPath = "/skill.html?skillId=";
    private final String roomPath = "/room.html?roomId=";
    private final String beikePath = "/beike.html";
    private final String toushiPath = "/toushi.html";
    private long singerPublishNum = 0;
    private long singerListenerNum = 0;
    private String singerIcon = "";
    private String singerSelfName = "";
    private boolean isSingerSelectPager = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Keeps the keyboard hidden on entry and resizes the layout when it opens, so page inputs
        // stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The progress dialog stays up until onPageFinished or onDestroy dismisses it.
        DialogUtils.showProgress(this, "加载中...");
        currentUser = Sheng.getInstance().getCurrentUser();
        title = getIntent().getStringExtra("webtitletag");
        url = this.getIntent().getStringExtra("weburltag");
        deepLink = this.getIntent().getStringExtra("webdeeplink");
        downloadEnabled = this.getIntent().getBooleanExtra("webdownloadtag", false);
        zoomEnabled = this.getIntent().getBooleanExtra("webzoomtag", false);
        shareType = this.getIntent().getIntExtra("websharetag", 0);
        shareImageUrl = this.getIntent().getStringExtra("webshare_imgurl");
        shareUrl = this.getIntent().getStringExtra("webshare_url");
        singerPublishNum = this.getIntent().getLongExtra("singerpublishnum", 0);
        singerListenerNum = this.getIntent().getLongExtra("singerlistenernum", 0);
        isStart = this.getIntent().getBooleanExtra("isstart", false);
        isJustFinish = this.getIntent().getBooleanExtra("isjustfinish", false);
        userLogin = this.getIntent().getIntExtra("user_login", 0);
        singerSelfName = this.getIntent().getStringExtra("singerselefname");
        isSingerSelectPager = this.getIntent().getBooleanExtra("issingerselefpager", false);
        singerIcon = this.getIntent().getStringExtra("singericon");

        backButton = (ImageButton) findViewById(R.id.ibt_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        shareButton = (ImageButton) findViewById(R.id.ibt_web_share);
        webView = (MyWebView) findViewById(R.id.webView);

        // Any positive share type shows the share button. INVISIBLE rather than GONE keeps the
        // title bar layout unchanged.
        if (shareType > 0) {
            shareButton.setVisibility(View.VISIBLE);
            shareButton.setOnClickListener(shareClickListener);
        } else {
            shareButton.setVisibility(View.INVISIBLE);
        }

        firstResume = true;
        titleView.setText(this.title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (isJustFinish) {
                    YYSWebViewActivity.this.finish();
                } else {
                    // Same order as onKeyDown: web history first, then main tab or finish.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        if (isStart) {
                            openMainTabAndFinish();
                        } else {
                            YYSWebViewActivity.this.finish();
                        }
                    }
                }
            }
        });
        // A later call in this method sets LOAD_NO_CACHE, and that setting is the one in effect
        // when the page loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // Zoom mode reflows text into one column with pinch zoom; otherwise the page uses its
        // viewport and is scaled to fit the screen width.
        if (zoomEnabled) {
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
        } else {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Before KitKat, images are held back until onPageFinished turns automatic loading on, so
        // text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.getSettings().setUserAgentString("mchangapp/android");
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Pages call this object through the JavaScript name webJsInstence; see WebJSInterface.
        webView.addJavascriptInterface(new WebJSInterface(YYSWebViewActivity.this), "webJsInstence");

        webView.setDf(new MyWebView.DisplayFinish() {
            @Override
            public void onDisplayFinish() {
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            // Known page paths open native screens; other non-http schemes go to external apps
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any intercepted navigation ends a share session, so a later resume may reload
                // the page again.
                shareRequested = false;
                if (url.contains(infoPath)) {
                    // The id is the text between the first '=' and the next '&'. For
                    // ".../info.html?ssId=123&x=1", split("=")[1] is "123&x=1" and split("&")[0]
                    // is "123". A non-numeric id makes Long.parseLong throw NumberFormatException,
                    // which is not caught here.
                    String user = url.split("=")[1].split("&")[0];
                    long ssId = Long.parseLong(user);
                    Intent intent = new Intent(hostActivity,
                            YYSUserZoneActivity.class);
                    intent.putExtra("userzonessid", ssId);
                    startActivity(intent);
                    return true;
                } else if (url.contains(skillPath)) {
                    String skillIdStr = url.split("=")[1].split("&")[0];
                    long skillId = Long.parseLong(skillIdStr);
                    Intent intent = new Intent(hostActivity, YYSSkillActivity.class);
                    intent.putExtra("skillId", skillId + "");
                    startActivity(intent);
                    // Returning true already stops this load. goBack also drops the current web
                    // page so that, on return from the native screen, the WebView shows the page
                    // before it.
                    webView.goBack();
                    return true;
                } else if (url.contains(roomPath)) {
                    String roomIdStr = url.split("=")[1].split("&")[0];
                    long roomId = Long.parseLong(roomIdStr);
                    // Unlike the other native routes, the WebView stays on the current page here.
                    enterRoom(roomId, null);
                    return true;
                } else if (url.contains(beikePath)) {
                    Intent intent = new Intent(hostActivity,
                            YYSMyWalletActivity.class);
                    startActivity(intent);
                    webView.goBack();
                    return true;
                } else if (url.contains(toushiPath)) {
                    Intent intent = new Intent(hostActivity, YYSAvatarBoxStoreActivity.class);
                    startActivity(intent);
                    webView.goBack();
                    return true;
                } else if (isVideoUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String ext = "";
                    if (url.toLowerCase().endsWith(".mp4")) {
                        ext = "mp4";
                    } else if (url.toLowerCase().endsWith(".3gp")) {
                        ext = "3gp";
                    } else if (url.toLowerCase().endsWith(".mov")) {
                        ext = "mov";
                    } else if (url.toLowerCase().endsWith(".wmv")) {
                        ext = "wmv";
                    }
                    intent.setDataAndType(Uri.parse(url), "video/" + ext);
                    // Each external launch is checked first, so an Intent that no app can handle
                    // is dropped silently, but the load is still cancelled.
                    if (canResolveIntent(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                    return true;
                } else if (url.endsWith("apk")) {
                    Uri content_url = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
                    if (canResolveIntent(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                    return true;

                } else if (isNonHttpUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (canResolveIntent(getApplicationContext(), intent)) {
                        startActivity(intent);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                DialogUtils.dismissProgress();
                // Completes the pre-KitKat deferred image loading set up in onCreate.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                pageFinished = true;
            }
        });
        // WeChat API handle created with the app id from the configuration.
        wxApi = WXAPIFactory.createWXAPI(this, ConfigManager.getConfiguration().getString("weixin.qq.appId"));
        // A deep link is opened in a new task right away, alongside the web page, if some app can
        // handle it.
        if (deepLink != null && !deepLink.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            if (canResolveIntent(hostActivity, intent)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // In just-finish mode the page loads once, on the first resume, and never reloads.
        if (isJustFinish) {
            if (firstResume) {
                loadPage();
                firstResume = false;
                return;
            }
            return;
        }

        // In download mode, coming back after the page has finished loading leaves for the main
        // tab.
        if (downloadEnabled && pageFinished) {
            openMainTabAndFinish();
            return;
        }

        // Reload when this is the first resume or the last load never finished, unless the resume
        // follows the share dialog. Clearing history first keeps back from returning to pages from
        // before the reload.
        if (!shareRequested && (firstResume || !pageFinished)) {
            firstResume = false;
            webView.clearHistory();

            loadPage();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void showShareDialog() {
        // The dialog is created once and reused. Its share data is rebuilt from the current title
        // and URLs each time it is shown.
        if (shareDialog == null) {
            shareDialog = new YYSPersonShareDialog(hostActivity, 0);
        }
        if (shareDialog != null && !shareDialog.isShowing()) {
            shareDialog.show();
            SharedInfoDomain shareDomain = new SharedInfoDomain();
            // title may have been replaced by the page's own title in onProgressChanged. An empty
            // title falls back to a fixed default.
            if (TextUtils.isEmpty(title)) {
                shareDomain.setTitle("声声聊天交友");
            } else {
                shareDomain.setTitle(title);
            }
            shareDomain.setText(getString(R.string.share_webview_text));
            shareDomain.setImageUrl(shareImageUrl);
            // An explicit share URL from the Intent wins over the page URL.
            if (!TextUtils.isEmpty(shareUrl)) {
                shareDomain.setWebUrl(shareUrl);
            } else {
                shareDomain.setWebUrl(url);
            }

            shareDomain.setSharedType(0);
            shareDialog.setShareDomain(shareDomain);
        }
    }

    private View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            shareRequested = true;
            showShareDialog();
        }
    };
    private ImageButton shareButton;

    public boolean isNonHttpUrl(String url) {
        return !isHttpUrl(url);
    }

    /**
     * Returns true only when PackageManager lists at least one activity for the Intent. A
     * NullPointerException during the query is swallowed and treated as not resolvable.
     */
    public boolean canResolveIntent(Context context, Intent i) {
        boolean resolvable = false;

        try {
            if (context.getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                resolvable = true;
            }
        } catch (NullPointerException ignored) {
        }

        return resolvable;
    }

    /**
     * null and any scheme other than http: or https: return false.
     */
    public boolean isHttpUrl(String url) {
        if (url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
            return true;
        }
        return false;
    }

    /**
     * Fetch failures are only printed, so loginKey keeps its previous value.
     */
    private void loadPage() {
        try {
            loginKey = IAccountServiceImpl.getInstance().getLoginKey();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pages ending in "loginKey=" need the current login key appended
        if (url.endsWith("loginKey=")) {
            if (Sheng.getInstance().isLogin()) {
                webView.loadUrl(url + loginKey);
            } else {
                startActivity(new Intent(this, YYSLoginActivity.class));
            }
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both branches open the same main-tab screen; this activity then finishes.
     */
    private void openMainTabAndFinish() {
        if (userLogin != 0) {
            Intent intent = new Intent(this, YYSMainTabActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, YYSMainTabActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For back: just-finish mode finishes and still lets the base class run. Otherwise web
        // history is walked first, returning before the base class so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isJustFinish) {
                finish();
            } else {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return false;
                }
                // With no web history left, download mode (once loaded) or start mode opens the
                // main tab. Either way the base class then handles back.
                if (downloadEnabled && pageFinished) {
                    openMainTabAndFinish();
                } else if (isStart) {
                    openMainTabAndFinish();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogUtils.dismissProgress();
        // The WebView is hidden now and destroyed only after the zoom-controls timeout, through
        // the Runnable and then the handler message. Its exceptions are swallowed.
        long destroyTaskDelay = ViewConfiguration.getZoomControlsTimeout();
        webViewDestroyHandler.postDelayed(webViewDestroyTask, destroyTaskDelay);
        webView.setVisibility(View.GONE);
    }

    /**
     * Runs on the thread that created the activity, the main thread, where WebView methods must be
     * called.
     */
    Handler webViewDestroyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                webView.destroy();
            } catch (Exception e) {

            }
        }
    };

    Runnable webViewDestroyTask = new Runnable() {

        @Override
        public void run() {
            webViewDestroyHandler.sendEmptyMessage(0);
        }
    };

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Enables Bugly's JavaScript error monitoring on the view for each progress update.
            CrashReport.setJavascriptMonitor(view, true);
            // Each progress update copies a non-empty page title into both the title bar and the
            // title field used for sharing.
            if (!TextUtils.isEmpty(view.getTitle())) {
                title = view.getTitle();
                titleView.setText(view.getTitle());
            }
            super.onProgressChanged(view, progress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // The alert is shown in a custom dialog, and confirm() is called at once so the page's
            // script continues without waiting for the dialog to close. Returning true stops the
            // WebView's own alert.
            showAlertDialog(message);
            result.confirm();
            return true;
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // The callback is kept until onActivityResult. The WebView will not open another
            // chooser until it receives a value, null included.
            fileChooserCallback = filePathCallback;
            // Request code 1 is the code onActivityResult checks for the picked file.
            YYSWebViewActivity.this.startActivityForResult(createImagePickerIntent(), 1);
            return true;
        }
    }

    private boolean isVideoUrl(String url) {

        return (url.toLowerCase().endsWith(".mp4") || url.toLowerCase().endsWith(".3gp") || url.toLowerCase().endsWith(".mov") || url.toLowerCase().endsWith(".wmv"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked image goes to whichever callback is waiting, the single-URI one first. A
        // cancel, a failure or missing data sends null and clears both, so the page can open the
        // chooser again.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == 1) {
                Uri result = data.getData();
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                } else {
                    fileChooserCallback.onReceiveValue(new Uri[]{result});
                    fileChooserCallback = null;
                }
            }

        } else {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
            } else if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
            }
            uploadMessage = null;
            fileChooserCallback = null;
        }
    }

    /**
     * Asks for any openable image through the system content picker.
     */
    private Intent createImagePickerIntent() {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        i.setType("image/*");
        return i;
    }

    public void showAlertDialog(String message) {
        // A finishing activity cannot show a dialog, so the alert is skipped then.
        if (!isFinishing()) {
            final AlertDialog dialog = new AlertDialog.Builder(this).show();
            Window window = dialog.getWindow();
            // The content view can only be set after show(), once the dialog's window exists.
            window.setContentView(R.layout.alter_dialog);
            TextView content = (TextView) window.findViewById(R.id.content);
            content.setText(message);
            Button btnCancel = (Button) window.findViewById(R.id.dialog_button);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    public class WebJSInterface {
        Context context;

        WebJSInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void adToActivity(String contentStr) {
            Intent intent = new Intent(context, YYSMyWalletActivity.class);
            intent.putExtra("tag_wallet_type", 0);
            startActivity(intent);
        }

    }
}
