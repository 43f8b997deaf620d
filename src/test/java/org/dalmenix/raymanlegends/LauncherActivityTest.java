/*
 * Robolectric tests that drive LauncherActivity and RaymanLegendsActivity as a user would. setUp
 * reports an arm64 device with Vulkan and registers FolderProvider, so pickers can be answered
 * with tree and document URIs under external storage. It also points game at the default data
 * folder. The tests cover the device checks, importing game data by copying a picked folder,
 * starting the game with its touch pad, and the GPU driver menu backed by CustomGpuDriver. The
 * helpers answer pickers, open the long-press menu, and build files and driver zips on the fake
 * storage.
 */
package org.dalmenix.raymanlegends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The launcher as a user drives it, on an arm64 phone with Vulkan. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private File game;

    @Before
    public void setUp() {
        Phone.arm64WithVulkan();
        FolderProvider.register();
        // The same fallback folder that RaymanLegendsActivity.getArguments builds when no external
        // path is stored.
        game = new File(app.getExternalFilesDir(null), "game");
    }

    @After
    public void restoreApiLevel() {
        // One test lowers SDK_INT, so it is set back to 35 after each test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    // Device check

    @Test
    public void deviceWithoutArm64GetsItsReasonAndClose() {
        // The only ABI reported is x86_64.
        ShadowBuild.setSupportedAbis(new String[] {"x86_64"});
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        View screen = launcher.getWindow().getDecorView();
        assertTrue(Phone.texts(screen).contains("This build requires Android ARM64."));
        Phone.click(screen, "Close");
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theFirstFailingRequirementIsNamed() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, false);
        // Both the Vulkan feature and the API level fail here, and the version message is shown.
        // Once SDK_INT is 35, the Vulkan reason appears instead.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        assertTrue(screenOf(Robolectric.setupActivity(LauncherActivity.class))
                .contains("This build requires Android 13 or newer."));
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        assertTrue(screenOf(Robolectric.setupActivity(LauncherActivity.class))
                .contains("This device does not report enough Vulkan support."));
    }

    // Importing game data by copy, and freeing the original

    @Test
    public void importCopiesThePickedFolderAndStartsTheGame() throws Exception {
        write("Games/RL/default.xex", "xex");
        write("Games/RL/data/level.bin", "level");
        LauncherActivity launcher = pickGameFolder("Games/RL");
        // Waits for the sheet that asks what to do with the original folder; the toast and copied
        // files are checked once it appears.
        assertTrue("no sheet", Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        assertEquals("Game data imported.", ShadowToast.getTextOfLatestToast());
        assertEquals("level", read(new File(game, "data/level.bin")));
        // The staging folder beside game is gone once the copy is in place.
        assertFalse(new File(game.getParentFile(), "game-importing").exists());

        Phone.click(dialogScreen(ShadowDialog.getLatestDialog()), "Keep original folder");
        Phone.run(200);
        // Keeping the original starts the game and finishes the launcher, and the picked folder
        // stays on storage.
        assertTrue("the game was not started", startedGame(launcher));
        assertTrue(launcher.isFinishing());
        assertTrue(FolderProvider.file("Games/RL/default.xex").isFile());
    }

    @Test
    public void deleteOriginalRemovesThePickedFolder() throws Exception {
        write("Games/RL/default.xex", "xex");
        LauncherActivity launcher = pickGameFolder("Games/RL");
        assertTrue("no sheet", Phone.waitFor(10000, () -> ShadowDialog.getLatestDialog() != null));
        Phone.click(dialogScreen(ShadowDialog.getLatestDialog()), "Delete original folder");
        // Deleting the original removes the picked tree, so the test waits until that folder is
        // gone from storage.
        assertTrue(Phone.waitFor(10000, () -> !FolderProvider.file("Games/RL").exists()));
        Phone.run(200);
        assertTrue("the game was not started", startedGame(launcher));
        assertTrue(launcher.isFinishing());
        // The copy survives the deletion of the original.
        assertEquals("xex", read(new File(game, "default.xex")));
    }

    @Test
    public void folderWithoutDefaultXexFailsAndInstallsNothing() throws Exception {
        write("Games/Other/readme.txt", "not a game");
        LauncherActivity launcher = pickGameFolder("Games/Other");
        AlertDialog failure = awaitAlert();
        assertTrue(screenOf(failure).contains("The selected folder does not contain default.xex."));
        // A failed check leaves neither the game folder nor the staging folder behind.
        assertFalse(game.exists());
        assertFalse(new File(game.getParentFile(), "game-importing").exists());
        assertFalse(startedGame(launcher));
    }

    @Test
    public void aJobThatFailsAfterTheUserLeftShowsNoDialog() throws Exception {
        write("Games/Other/readme.txt", "not a game");
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        Phone.click(launcher.getWindow().getDecorView(), "Import game data");
        Intent picker = shadowOf(launcher).getNextStartedActivityForResult().intent;
        shadowOf(launcher).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FolderProvider.tree("Games/Other")));
        // An empty task is awaited on the launcher's worker executor before the launcher is
        // finished and destroyed. A failure reported after that must bring up no alert.
        java.util.concurrent.ExecutorService worker = ReflectionHelpers.getField(launcher, "worker");
        worker.submit(() -> { }).get();
        launcher.finish();
        controller.pause().stop().destroy();
        Phone.run(100);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // Starting the game, and the game screen

    @Test
    public void dataInPlaceStartsTheGameWithItsFolderAndPad() throws Exception {
        // A default.xex already in the fallback folder makes the launcher start the game during
        // create.
        assertTrue(new File(game, "default.xex").getParentFile().mkdirs());
        assertTrue(new File(game, "default.xex").createNewFile());
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).create();
        Intent start = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(RaymanLegendsActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        ActivityController<RaymanLegendsActivity> session =
                Robolectric.buildActivity(RaymanLegendsActivity.class, start).setup();
        // SDL logs the native main's arguments, here only the game folder, as no driver is
        // enabled.
        assertEquals("main [" + game.getAbsolutePath() + "]", lastSdlLog());
        TouchControllerView pad = Phone.views(session.get().getWindow().getDecorView(),
                TouchControllerView.class).get(0);
        assertTrue(RaymanLegendsActivity.isSessionActive());
        // While a session is active, a second launcher finishes without starting another game.
        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).create().get();
        assertTrue(second.isFinishing());
        assertFalse(startedGame(second));

        // A gamepad coming hides the pad (its touches pass on); its going shows it again.
        MotionEvent touch = TouchControllerViewTest.event(MotionEvent.ACTION_DOWN, 0, 10, 10);
        InputDevice gamepad = new InputDevice.Builder().setId(7).setName("pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(gamepad);
        session.get().onInputDeviceAdded(7);
        // false: the hidden pad does not consume the touch, so it passes on to the game.
        assertFalse(pad.onTouchEvent(touch));
        shadowOf(app.getSystemService(InputManager.class)).removeInputDevice(7);
        session.get().onInputDeviceRemoved(7);
        assertTrue(pad.onTouchEvent(touch));

        session.pause().stop().destroy();
        // onDestroy clears the flag that the launcher checks.
        assertFalse(RaymanLegendsActivity.isSessionActive());
    }

    // GPU driver

    @Test
    public void gpuDriverMenuImportsEnablesSwitchesBackAndRemoves() throws Exception {
        // A hardware name containing "qcom" makes isLikelyAdrenoDevice return true.
        ShadowBuild.setHardware("qcom");
        // The package's meta.json names the library stored beside it, and label() turns name and
        // driverVersion into "Turnip 24.1".
        zip("Download/driver.adpkg", "{\"name\":\"Turnip\",\"author\":\"Mesa\",\"vendor\":\"Freedreno\","
                + "\"driverVersion\":\"24.1\",\"libraryName\":\"vulkan.ad07xx.so\"}", "vulkan.ad07xx.so");
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);

        openGpuMenu(launcher, "Import ZIP / ADPKG");
        answerPicker(launcher, FolderProvider.document("Download/driver.adpkg"));
        // The import finishes off the test thread, and installed becomes non-null once the package
        // has been moved into place.
        assertTrue(Phone.waitFor(10000, () -> CustomGpuDriver.installed(app) != null));
        Phone.run(200);
        assertEquals("Turnip 24.1 imported. The system driver is still selected.",
                ShadowToast.getTextOfLatestToast());
        // importPackage leaves a new driver disabled.
        assertFalse(CustomGpuDriver.installed(app).enabled);

        openGpuMenu(launcher, "Use imported driver");
        // Enabling goes through a confirmation dialog, and the confirmation writes the marker
        // file.
        confirm();
        CustomGpuDriver.Driver driver = CustomGpuDriver.installed(app);
        assertTrue(driver.enabled);
        // A game session started now finds the marker, so getArguments passes the library path as
        // the second argument.
        Robolectric.buildActivity(RaymanLegendsActivity.class).setup().pause().stop().destroy();
        assertEquals("main [" + game.getAbsolutePath() + ", " + driver.library.getAbsolutePath() + "]",
                lastSdlLog());

        openGpuMenu(launcher, "Use system driver");
        // Switching back needs no confirmation: the marker is deleted and the driver stays
        // installed.
        assertFalse(CustomGpuDriver.installed(app).enabled);

        openGpuMenu(launcher, "Remove imported driver");
        confirm();
        // Removing deletes the whole driver folder, so installed returns null.
        assertNull(CustomGpuDriver.installed(app));
    }

    @Test
    public void badDriverPackagesFailAndKeepTheEarlierDriver() throws Exception {
        ShadowBuild.setHardware("qcom");
        zip("Download/good.zip", "{\"name\":\"Good\",\"libraryName\":\"lib.so\"}", "lib.so");
        zip("Download/nometa.zip", null, "lib.so");
        try (java.io.InputStream in = new java.io.FileInputStream(FolderProvider.file("Download/good.zip"))) {
            // The good package is installed directly through CustomGpuDriver, without using the
            // menu.
            CustomGpuDriver.importPackage(app, in);
        }
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // With a driver already installed, the menu offers to import another.
        openGpuMenu(launcher, "Import another ZIP / ADPKG");
        answerPicker(launcher, FolderProvider.document("Download/nometa.zip"));
        // The staging check fails before the earlier driver is deleted, and the launcher shows the
        // error after its own prefix.
        assertTrue(screenOf(awaitAlert()).contains("Could not import the driver: The package has no meta.json."));
        assertEquals("Good", CustomGpuDriver.installed(app).label());

        zip("Download/nolib.zip", "{\"name\":\"Bad\",\"libraryName\":\"missing.so\"}", "other.so");
        try (java.io.InputStream in = new java.io.FileInputStream(FolderProvider.file("Download/nolib.zip"))) {
            // meta.json names missing.so but the zip holds only other.so, so the check fails with
            // a message naming the missing library.
            CustomGpuDriver.importPackage(app, in);
            // Reached only when importPackage did not throw; AssertionError is not an IOException,
            // so it escapes the catch.
            throw new AssertionError("imported a package without its library");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("missing.so"));
        }
        // Both failed imports left the earlier driver in place.
        assertEquals("Good", CustomGpuDriver.installed(app).label());
    }

    private LauncherActivity pickGameFolder(String path) throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Phone.click(launcher.getWindow().getDecorView(), "Import game data");
        answerPicker(launcher, FolderProvider.tree(path));
        return launcher;
    }

    private void answerPicker(Activity activity, Uri picked) throws Exception {
        // Takes the picker the activity started for a result and returns the picked URI as its
        // data, as a document picker would.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        Phone.run(100);
    }

    private void openGpuMenu(LauncherActivity launcher, String choice) throws Exception {
        // The GPU menu opens on a long press of the "Rayman Legends" title, and the choice is then
        // clicked in the newest alert dialog.
        Phone.views(launcher.getWindow().getDecorView(), android.widget.TextView.class).stream()
                .filter(v -> v.getText().toString().equals("Rayman Legends")).findFirst().get()
                .performLongClick();
        Phone.click(dialogScreen(ShadowAlertDialog.getLatestAlertDialog()), choice);
        Phone.run(100);
    }

    private static void confirm() throws Exception {
        // Presses the positive button of the newest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.run(100);
    }

    /** Whether the launcher started the game (the pickers it started are passed over). */
    private static boolean startedGame(Activity launcher) {
        // Each call drains the queue of started intents, so a second call sees only later starts.
        // Intents without a component, such as pickers, are passed over.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null
                    && next.getComponent().getClassName().equals(RaymanLegendsActivity.class.getName()))
                return true;
        }
        return false;
    }

    private static AlertDialog awaitAlert() throws Exception {
        // Returns the newest alert dialog once one exists, within 10 s.
        assertTrue("no dialog", Phone.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static View dialogScreen(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static String screenOf(Activity activity) {
        return Phone.texts(activity.getWindow().getDecorView());
    }

    private static String screenOf(Dialog dialog) {
        return Phone.texts(dialogScreen(dialog));
    }

    private static String lastSdlLog() {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SDL");
        // The message of the newest log entry under the SDL tag.
        return logs.get(logs.size() - 1).msg;
    }

    private static void write(String path, String text) throws IOException {
        File file = FolderProvider.file(path);
        Files.createDirectories(file.getParentFile().toPath());
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** A driver package at path with meta.json (when meta is not null) and a library file. */
    private static void zip(String path, String meta, String library) throws IOException {
        File file = FolderProvider.file(path);
        Files.createDirectories(file.getParentFile().toPath());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // meta.json is written first, then the library entry; importPackage keeps only the
            // base name of each entry.
            if (meta != null) {
                out.putNextEntry(new ZipEntry("meta.json"));
                out.write(meta.getBytes(StandardCharsets.UTF_8));
            }
            out.putNextEntry(new ZipEntry(library));
            // Four bytes with the ELF magic. read() only checks that the library file exists.
            out.write(new byte[] {0x7f, 'E', 'L', 'F'});
        }
    }
}
