/*
 * Runs the in-app update flow as the view side of a version-check presenter. The singleton picks
 * an APK save directory on first use and asks the presenter for a version check unless an update
 * prompt was already shown today. When the reported info needs an update, it shows a prompt and
 * records the time; confirming hands the URL to the presenter. Download callbacks then drive a
 * progress dialog and, once done, an install-permission check and an install intent. All members
 * share a static Context and preferences, so getInstance must run before anything else.
 */
package cn.welvonia.versionmanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welvonia.R;
import cn.welvonia.imp.IRequestInstallPer;
import cn.welvonia.utils.DialogUtils;
import cn.welvonia.versionmanager.domain.VersionConfig;
import cn.welvonia.versionmanager.domain.VersionServiceInfoDomain;
import cn.welvonia.versionmanager.presenter.IVersionCheckPresenter;
import cn.welvonia.versionmanager.uiview.IVersionView;
import cn.welvonia.widget.BaseDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VersionUpdataManager implements IVersionView {
    /**
     * getInstance overwrites these statics on every call, so later dialogs, preference access and
     * installs use the most recent caller's values.
     */
    private static IRequestInstallPer installPer;
    private BaseDialog dialog;
    private IVersionCheckPresenter presenter;
    private VersionConfig config = new VersionConfig();
    private TextView progressText;
    private ProgressBar progressBar;
    private static Context context;
    private static SharedPreferences prefs;
    private static String prefsName = "properties.properties";
    private static String cacheTimeKey = "cache.time.flag";
    /**
     * Set true when a download finishes and false when a new download starts or installApk
     * launches the installer; it stays true while the permission dialog waits on the user.
     */
    public static boolean updating = false;

    private static VersionUpdataManager instance;

    /**
     * Context and permission helper are replaced on each call, but the save path and the
     * once-per-day check run only when the first instance is built.
     */
    public static VersionUpdataManager getInstance(Context mContext, IRequestInstallPer per) {
        VersionUpdataManager.context = mContext;
        installPer = per;
        if (instance == null) {
            instance = new VersionUpdataManager();
        }
        return instance;
    }

    private VersionUpdataManager() {
        String saveFileName = "";
        try {
            // getExternalFilesDir can return null when external storage is unavailable; the
            // resulting exception falls back to an apk folder under internal files, created here
            // because new File alone makes no directory.
            saveFileName = VersionUpdataManager.context.getExternalFilesDir("apk").getAbsolutePath();
        } catch (Exception e) {
            Log.i("VersionUpdataManager", "versionManager is error");
            saveFileName = new File(context.getFilesDir(), "apk").getAbsolutePath();
            File file = new File(saveFileName);//创建相应目录
            if (!file.exists()) {
                file.mkdirs();
            }
        }
        config.setSavePath(saveFileName);
        presenter = new IVersionCheckPresenter(this);
        // The time is stored only when an update prompt is shown, so the check is skipped for the
        // rest of that calendar day after a prompt, not after every check.
        if (!isUpdatedToday()) {
            presenter.checkVersion();
        }
    }

    @Override
    public String getVersionName() {
        PackageManager packageManager = VersionUpdataManager.context.getPackageManager();
        PackageInfo packageInfo;
        String version = "1.0.00";
        try {
            packageInfo = packageManager.getPackageInfo(VersionUpdataManager.context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    @Override
    public void showVersionInfo(VersionServiceInfoDomain data) {
        // A null getNeedUpdate counts as no update, and then neither the dialog nor the timestamp
        // is produced.
        if (data.getNeedUpdate() != null && data.getNeedUpdate()) {
            String url = data.getUrl();
            // The substring keeps the leading slash: for a URL ending in /files/app.apk, fileName
            // is /app.apk and saveFileName is the save path, a slash, then /app.apk, which File
            // resolves as a single separator.
            String fileName = url.substring(url.lastIndexOf("/"), url.length());
            String saveFileName = config.getSavePath() + "/" + fileName;
            config.setSaveFileName(saveFileName);
            showUpdateDialog(data.getDescription(), url);
            putPrefLong(cacheTimeKey, System.currentTimeMillis());
        }
    }

    @Override
    public void showError(Exception e) {

    }

    @Override
    public void onDownloadStart() {
        // A dialog that a cancel dismissed but did not clear fails isShowing, so a new download
        // builds a fresh dialog instead of reusing it.
        updating = false;
        if (dialog == null || (dialog != null && !dialog.isShowing())) {
            showDownloadDialog();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        // progressBar and progressText come from showDownloadDialog, so this relies on the start
        // callback arriving before any progress callback.
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    @Override
    public void onDownloadFinish() {
        progressText.setText("100%");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The flag stays true until installApk runs, and that does not happen here when the
        // permission dialog is shown instead.
        updating = true;
        checkInstallPermission();
    }

    @Override
    public void onDownloadFailed() {
        Log.e("VersionUpdataManager", "EXCEPTION -------未知异常");
        Toast.makeText(context, "下载失败~", Toast.LENGTH_SHORT).show();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public VersionConfig getdownloadConfig() {
        return config;
    }

    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8.0 installing an APK needs the unknown-sources permission; without it
            // the user is sent to settings through installPer, and this path never calls
            // installApk.
            boolean canRequestPackageInstalls = context.getPackageManager().canRequestPackageInstalls();
            if (!canRequestPackageInstalls) {
                DialogUtils.showTwoButtonDialog(context, "需要权限", "安装应用需要打开未知来源权限，请去设置中开启权限", "取消", "确定", new DialogUtils.ClickListener() {
                    @Override
                    public void onConfirm() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            //打开权限设置page
                            installPer.openInstallPermissionSettings();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                installApk();
            }
        } else {
            installApk();
        }
    }

    public void showUpdateDialog(String text, final String url) {
        final BaseDialog updateDialog = new BaseDialog(context, R.style.dialog_tran_30);
        updateDialog.setContentView(R.layout.updata_dialog);
        updateDialog.setCanceledOnTouchOutside(false);
        Window window = updateDialog.getWindow();
        window.setWindowAnimations(R.style.AnimCenter);

        updateDialog.setGravityType(2);
        updateDialog.setWidthPercent(0.0);
        updateDialog.setHeightPercent(0.0);
        updateDialog.applyLayoutParams();
        updateDialog.show();

        TextView textView = (TextView) updateDialog.findViewById(R.id.updataContent);
        textView.setText(text);

        TextView ok = (TextView) updateDialog.findViewById(R.id.ok);

        TextView cancel = (TextView) updateDialog.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
                // The prompt closes before the download begins; the progress dialog comes later
                // from the onDownloadStart callback.
                presenter.downloadApk(url);
            }
        });

        updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key means the prompt closes only through its ok or cancel
                // button.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
    }

    public void showDownloadDialog() {
        // Kept in a field so progress and finish callbacks can update and dismiss it; progressText
        // and progressBar are looked up from this layout.
        dialog = new BaseDialog(context, R.style.dialog_tran_30);
        dialog.setContentView(R.layout.download_dialog);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AnimCenter);
        dialog.setGravityType(2);
        dialog.setWidthPercent(0.0);
        dialog.setHeightPercent(0.0);
        dialog.applyLayoutParams();
        dialog.show();
        progressText = (TextView) dialog.findViewById(R.id.downprogress);
        progressText.setText("0%");
        progressBar = (ProgressBar) dialog.findViewById(R.id.downloadprogress);
        ((TextView) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                presenter.cancelDownload();
            }
        });
    }

    public void installApk() {
        //下载完成，点击安装
        File apkFile = new File(config.getSaveFileName());
        Log.e("OpenFile", apkFile.getName());

        if (Build.VERSION.SDK_INT >= 24) {
            // From API 24 a file URI cannot be shared with another app, so a content URI is made
            // through FileProvider; the authority must match the app's declared provider, and the
            // installer gets read permission.
            Uri apkUri = FileProvider.getUriForFile(context, "cn.welvonia.fileprovider", apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(install);
        }
        updating = false;
    }

    private boolean isUpdatedToday() {
        long now = System.currentTimeMillis();
        Date nowDate = new Date(now);
        Date cacheDate = new Date(getPrefLong(cacheTimeKey, 0L).longValue());
        // Both times become calendar dates in the default time zone, so a prompt at 23:50 and a
        // start at 00:10 the next day count as different days; with nothing stored, the default 0
        // gives a 1970 date that does not match today.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowDateStr = simpleDateFormat.format(nowDate);
        String cacheDateStr = simpleDateFormat.format(cacheDate);
        if (nowDateStr.equals(cacheDateStr)) {
            return true;
        }
        return false;
    }

    /**
     * Preferences are opened lazily from the static context, so getInstance must have set a
     * context first.
     */
    public static Long getPrefLong(String name, Long defaultValue) {
        Long check = 0L;
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return prefs.getLong(name, defaultValue);
    }

    public static void putPrefLong(String name, Long value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(name, value);
        editor.apply();
    }
}
