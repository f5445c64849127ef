/*
 * Checks the in-app upgrade offer end to end under Robolectric. Each test logs in against the
 * provider server started in setUp, starts the TV guide, leaves it and starts it again, then acts
 * on the offer dialog. The package manager shadow is given chosen signatures for the installed app
 * and the downloaded archive, and those decide whether Yes ends in an installer intent or in the
 * download error dialog. The offering helper serves a different upgrade answer from a second
 * ProviderServer by redirecting http.proxyPort while its steps run.
 */
package org.garrivel.android.tvlab.appupgrade;

import static org.garrivel.android.tvlab.ProviderTestSupport.PASSWORD;
import static org.garrivel.android.tvlab.ProviderTestSupport.USER;
import static org.garrivel.android.tvlab.ProviderTestSupport.await;
import static org.garrivel.android.tvlab.ProviderTestSupport.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.garrivel.android.tvlab.GuideTestSupport;
import org.garrivel.android.tvlab.ProviderTestSupport;
import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.tv.guide.TvGuideActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import provider.ProviderServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    /**
     * Directory of the provider server's data files, resolved against the working directory of the
     * test run; offering copies every file in it.
     */
    private static final Path PROVIDER_DATA = Paths.get("stubs/provider/data");
    /**
     * The archive the default upgrade answer offers: the download is compared with it byte for
     * byte, and its jar certificate supplies the signatures.
     */
    private static final File OFFERED_APK = PROVIDER_DATA.resolve("tvlab-540.apk").toFile();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private PackageManager pm;

    /**
     * Runs before every test, so each test has a running provider and the package manager of the
     * Robolectric application.
     */
    @Before
    public void setUp() throws Exception {
        ProviderTestSupport.startProvider();
        context = RuntimeEnvironment.getApplication();
        pm = context.getPackageManager();
    }

    /**
     * Logs in, starts the guide and leaves it (its onStop saves the guide context), then starts
     * it again: only this restore of a saved context checks for an upgrade.
     */
    private TvGuideActivity startGuideAgain() {
        assertNull(login(App.getComponent().getTvGuideDataSource(), USER, PASSWORD));
        Intent intent = new Intent(context, TvGuideActivity.class);
        ActivityController<TvGuideActivity> first = Robolectric.buildActivity(TvGuideActivity.class, intent).setup();
        // Waits until the first guide lists categories, so it has loaded data and has a context to
        // save when it stops.
        await(() -> !GuideTestSupport.categoryTitles(first.get()).isEmpty());
        // The full pause, stop, destroy sequence triggers the save that the second start restores.
        first.pause().stop().destroy();
        return GuideTestSupport.startGuide(intent);
    }

    /** The latest framework AlertDialog other than the guide's progress dialog, or null. */
    private static android.app.AlertDialog upgradeDialog() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The guide's ProgressDialog is itself a framework AlertDialog, so it is filtered out
        // here; null means no upgrade offer is showing yet.
        return dialog instanceof ProgressDialog ? null : dialog;
    }

    private static android.app.AlertDialog awaitUpgradeDialog() {
        // Polls until the offer appears, then reads it again because the lambda cannot hand its
        // value back.
        await(() -> upgradeDialog() != null);
        return upgradeDialog();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the message view for both the framework and the appcompat
        // AlertDialogs read here.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private File downloadedApk() {
        // The expected download location: AppUpgradeHelper.FILE_NAME_UPGRADE_APK at the root of
        // the app's external files directory, which the null type selects.
        return new File(context.getExternalFilesDir(null), AppUpgradeHelper.FILE_NAME_UPGRADE_APK);
    }

    /**
     * Robolectric cannot read an archive's signatures (getPackageArchiveInfo with GET_SIGNATURES
     * answers null), so the test gives the package manager the offered archive as a device reads
     * it: the manifest Robolectric parses and the certificate the JDK verifies in the jar.
     * Returns the archive's signatures.
     */
    private Signature[] registerOfferedArchiveAtDownloadPath() throws Exception {
        // Flags 0 gives the manifest data without signatures; the signatures are filled in below.
        PackageInfo archive = pm.getPackageArchiveInfo(OFFERED_APK.getPath(), 0);
        // The second argument asks JarFile to verify the signed entries.
        try (JarFile jar = new JarFile(OFFERED_APK, true)) {
            JarEntry manifest = jar.getJarEntry("AndroidManifest.xml");
            // An entry must be read to its end before JarEntry.getCertificates answers; without
            // this read the certificates would be null and the next line would fail.
            try (InputStream in = jar.getInputStream(manifest)) {
                in.readAllBytes();
            }
            // The first certificate's encoded bytes become the archive's only Signature.
            archive.signatures = new Signature[] {new Signature(manifest.getCertificates()[0].getEncoded())};
        }
        // Registered under the download path, so a lookup of the downloaded file's path answers
        // this PackageInfo.
        shadowOf(pm).setPackageArchiveInfo(downloadedApk().getAbsolutePath(), archive);
        return archive.signatures;
    }

    private void signInstalledApp(Signature... signatures) {
        // Overwrites the signatures the shadow keeps for the app's own package, so the archive is
        // compared against these.
        shadowOf(pm).getInternalMutablePackageInfo(context.getPackageName()).signatures = signatures;
    }

    @Test
    public void aNewerVersionIsOfferedWithItsVersionAndDescription() {
        startGuideAgain();
        android.app.AlertDialog dialog = awaitUpgradeDialog();

        String text = message(dialog);
        // The message must carry both the version string and the description from the upgrade
        // answer.
        assertTrue(text, text.contains("2.0.540"));
        assertTrue(text, text.contains("Version 2.0.540: faster channel switching and a clearer programme guide."));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal triggered by No run before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // No means no download: nothing may exist at the download path.
        assertFalse(downloadedApk().exists());
    }

    @Test
    public void yesDownloadsTheArchiveAndHandsItToTheInstallerWhenSignedAsTheInstalledApp() throws Exception {
        // Both sides get the archive's own signatures, so the signature check passes.
        signInstalledApp(registerOfferedArchiveAtDownloadPath());
        TvGuideActivity guide = startGuideAgain();
        awaitUpgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the test waits for a started activity, which
        // comes only after the download and the check.
        await(() -> shadowOf(guide).peekNextStartedActivity() != null);

        assertArrayEquals(Files.readAllBytes(OFFERED_APK.toPath()), Files.readAllBytes(downloadedApk().toPath()));
        Intent installer = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // This flag gives the installer read access to the content URI.
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = installer.getData();
        // The archive is handed over as a content URI under the app's FileProvider authority, not
        // as a file path.
        assertEquals("content", uri.getScheme());
        assertEquals("org.garrivel.android.tvlab.fileprovider", uri.getAuthority());
        // Querying with no projection returns the provider's display-name and size columns for the
        // shared file.
        try (Cursor file = context.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(AppUpgradeHelper.FILE_NAME_UPGRADE_APK, file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(OFFERED_APK.length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void anArchiveSignedOtherwiseIsRefused() throws Exception {
        registerOfferedArchiveAtDownloadPath();
        // Four arbitrary bytes cannot equal the archive's certificate, so the signatures differ.
        signInstalledApp(new Signature(new byte[] {1, 2, 3, 4}));
        TvGuideActivity guide = startGuideAgain();
        android.app.AlertDialog offer = awaitUpgradeDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error is an appcompat AlertDialog, which tells it apart from the framework
        // AlertDialog of the offer.
        await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);

        assertEquals(context.getString(R.string.error_message_cannot_download_upgrade_apk),
                message(ShadowDialog.getLatestDialog()));
        // The file was still downloaded; only its hand-over to the installer is refused.
        assertTrue(downloadedApk().exists());
        assertNull(shadowOf(guide).getNextStartedActivity());
    }

    /**
     * Runs the steps against a stand-in of its own whose upgrade answer offers the given file,
     * then sends the requests to the shared stand-in again.
     */
    private void offering(String apkName, Runnable steps) throws Exception {
        // A fresh copy of every data file, so overwriting the upgrade answer leaves PROVIDER_DATA
        // untouched.
        Path data = temp.newFolder("provider").toPath();
        for (File file : PROVIDER_DATA.toFile().listFiles()) {
            Files.copy(file.toPath(), data.resolve(file.getName()));
        }
        // Replaces the upgrade answer with one that names apkName and has a different description.
        Files.writeString(data.resolve("upgrade"), "<update>\n< file>" + apkName + "< /file>\n"
                + "<description>Another build</description>\n</update>\n");
        // Port 0 is passed, and the port the server then reports is used for the redirect.
        ProviderServer provider = ProviderServer.start(0, data);
        String sharedPort = System.getProperty("http.proxyPort");
        // Setting http.proxyPort to this server's port sends the requests made during the steps
        // here instead of to the shared server.
        System.setProperty("http.proxyPort", String.valueOf(provider.port()));
        try {
            steps.run();
        } finally {
            System.setProperty("http.proxyPort", sharedPort);
            provider.stop();
        }
    }

    @Test
    public void theInstalledVersionOnOfferOpensNoDialog() throws Exception {
        // The offered file is the installed version, so no offer dialog is expected.
        offering("tvlab-539.apk", () -> {
            startGuideAgain();
            // The data source logs "login: " when it hands on the upgrade information.
            await(() -> ShadowLog.getLogsForTag("KingmodDataSource").stream().anyMatch(l -> l.msg.equals("login: ")));
            // The log line only shows that the answer arrived; idling then runs anything posted
            // after it, so a dialog would already be showing at the assert.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(upgradeDialog());
        });
    }

    @Test
    public void anArchiveTheServerDoesNotHaveIsReportedAsNotDownloaded() throws Exception {
        // Yes on an offer whose archive cannot be fetched must end in the same error dialog as a
        // signature mismatch.
        offering("tvlab-541.apk", () -> {
            startGuideAgain();
            awaitUpgradeDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            await(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
            assertEquals(context.getString(R.string.error_message_cannot_download_upgrade_apk),
                    message(ShadowDialog.getLatestDialog()));
        });
    }
}
