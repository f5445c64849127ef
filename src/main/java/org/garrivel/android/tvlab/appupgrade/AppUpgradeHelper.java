/*
 * Checks whether the server publishes a newer build of this app, asks the user through a dialog,
 * downloads the package and hands it to the system installer. The published version code is
 * compared with the installed one. Choosing Yes starts the download, which reports progress and
 * errors through the view. The package is installed only if its package name and signing
 * certificates match the running app.
 */
package org.garrivel.android.tvlab.appupgrade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import android.content.pm.Signature;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.data.source.TvGuideDataContract;
import org.garrivel.android.tvlab.data.source.remote.model.upgrading.VersionResponse;
import org.garrivel.android.tvlab.framework.GenericFileProvider;
import org.garrivel.android.tvlab.framework.Utils;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.mvp.MvpView;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitFileDataSource;

public class AppUpgradeHelper {

    public static final String TAG = AppUpgradeHelper.class.getSimpleName();

    /**
     * Name of the file in the app's external files directory; the download target and the file
     * given to the installer are both built from it, so both must point to the same file.
     */
    public static final String FILE_NAME_UPGRADE_APK = "upgrade.apk";

    private final Context mContext;
    private final VersionResponse.UpgradeInformation mAppUpgradeInfo;
    private final MvpView mView;
    private final TvGuideDataContract mRestDataSource;
    private final RetrofitFileDataSource mFileDataSource;


    public AppUpgradeHelper(Context context, VersionResponse.UpgradeInformation appUpgradeInfo,
                            MvpView view) {
        mContext = context;
        mAppUpgradeInfo = appUpgradeInfo;
        mView = view;

        // The file download source is created with the REST source's base service URL rather than
        // a URL of its own.
        mRestDataSource = App.getComponent().getTvGuideDataSource();
        mFileDataSource = new RetrofitFileDataSource(mRestDataSource.getBaseServiceUrl());
    }

    /*
     * Compares the published version with the installed app's version code.
     */
    public boolean isNewerAppVersionAvailable() {
        // Stays false when the package lookup fails, so a failed lookup never offers an upgrade.
        // Example: published 42 against installed 41 gives true; 41 against 41 gives false.
        boolean result = false;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
                    0);
            if (mAppUpgradeInfo.getVersion() > info.versionCode) {
                result = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isNewerAppVersionPublished: Error getting app version info.", e);
        }
        return result;
    }

    public void openConfirmationDialog() {

        String dialogTitle = mContext.getString(R.string.message_confirmation_app_upgrade_0) + ' '
                + Utils.getAppVersionString(mContext);

        // The published version code is appended directly after the version text with no
        // separator, followed by the server's release message.
        String dialogMessage = mContext.getString(R.string.message_confirmation_app_upgrade_1) + ' '
                + Utils.getAppVersionWithoutBuildNumber(mContext)
                + mAppUpgradeInfo.getVersion() + "\n\n"
                + mContext.getString(R.string.message_confirmation_app_upgrade_1_1) + "\n"
                + mAppUpgradeInfo.getMessage() + "\n\n\n"
                + mContext.getString(R.string.message_confirmation_app_upgrade_2);

        // AlertDialog needs a context that can host a window, such as an Activity; Yes starts the
        // download at once, No only dismisses.
        new AlertDialog.Builder(mContext)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.dialog_button_yes,
                        (dialog, which) -> upgradeApplication())
                .setNegativeButton(R.string.dialog_button_no,
                        (dialog, which) -> dialog.dismiss())
                .show();

    }

    public void upgradeApplication() {
        mView.showProgress(R.string.message_progress_loading_app_update);
        // The first lambda runs once the file is saved, and the second receives the failure; the
        // save path is the external files directory plus the fixed file name.
        mFileDataSource.downloadAndSaveFile(mAppUpgradeInfo.getPath(), mContext.getExternalFilesDir(null) + File.separator + FILE_NAME_UPGRADE_APK, () -> {
                    mView.dismissProgress();
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    File installFile = new File(mContext.getExternalFilesDir(null), FILE_NAME_UPGRADE_APK);

                    // The package is checked before any installer starts, and a mismatch is
                    // reported with the same message as a failed download.
                    if (!isSignedAsInstalledApp(installFile)) {
                        Log.e(TAG, "upgradeApplication: downloaded package does not match the installed app.");
                        mView.showError(R.string.error_message_cannot_download_upgrade_apk);
                        return;
                    }

                    // From Android N, passing a file URI to another app throws
                    // FileUriExposedException, so a content URI from the file provider is sent
                    // with a read grant.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri apkUri = GenericFileProvider.getUriForFile(mContext, GenericFileProvider.getAuthority(mContext), installFile);
                        installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        // setFlags replaces all flags; FLAG_ACTIVITY_NEW_TASK lets startActivity
                        // work when mContext is not an Activity.
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(installIntent);
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
                        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(installIntent);
                    }
                },
                throwable -> {
                    Log.e(TAG, "upgradeApplication: ", throwable);
                    mView.showError(R.string.error_message_cannot_download_upgrade_apk);
                });
    }

    /**
     * True only when the archive parses, has this app's package name, and its signing certificates
     * equal the installed app's as sets, ignoring order. Example: archive {A} against installed
     * {A} gives true; {A, B} against {A} gives false, as does an archive with no signatures.
     */
    private boolean isSignedAsInstalledApp(File apkFile) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo gives null when the file is missing or is not a parsable package.
        if (archive == null || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] archiveSignatures = archive.signatures;
            Signature[] installedSignatures = installed.signatures;
            return archiveSignatures != null && installedSignatures != null
                    && archiveSignatures.length > 0
                    && new HashSet<>(Arrays.asList(archiveSignatures))
                    .equals(new HashSet<>(Arrays.asList(installedSignatures)));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isSignedAsInstalledApp: Error getting app signature info.", e);
            return false;
        }
    }

}
