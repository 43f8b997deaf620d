package org.dalmenix.raymanlegends;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A custom Vulkan driver for Adreno GPUs, imported from a zip package (.zip or .adpkg) that holds
 * a meta.json (name, author, vendor, driverVersion, libraryName) and the library it names. One
 * package at a time is kept under the files dir. The choice to use it is a marker file beside it,
 * so the :game process reads the choice from disk at its next start.
 */
final class CustomGpuDriver {
    private static final String DIRECTORY = "gpu-driver";
    private static final String META = "meta.json";
    private static final String ENABLED = "enabled";

    private CustomGpuDriver() {}

    static final class Driver {
        final String name;
        final String author;
        final String vendor;
        final String driverVersion;
        final File library;
        final boolean enabled;

        Driver(String name, String author, String vendor, String driverVersion, File library,
                boolean enabled) {
            this.name = name;
            this.author = author;
            this.vendor = vendor;
            this.driverVersion = driverVersion;
            this.library = library;
            this.enabled = enabled;
        }

        String label() {
            return driverVersion.isEmpty() ? name : name + " " + driverVersion;
        }
    }

    /** Whether the SoC maker (API 31+) or the hardware name points at Qualcomm. */
    static boolean isLikelyAdrenoDevice() {
        return namesQualcomm(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? Build.SOC_MANUFACTURER : null)
                || namesQualcomm(Build.HARDWARE);
    }

    private static boolean namesQualcomm(String value) {
        if (value == null) return false;
        String name = value.toLowerCase(Locale.ROOT);
        return name.contains("qualcomm") || name.contains("qti") || name.contains("qcom");
    }

    private static File directory(Context context) {
        return new File(context.getFilesDir(), DIRECTORY);
    }

    /** The imported driver, or null when there is none (or it cannot be read). */
    static Driver installed(Context context) {
        File directory = directory(context);
        try {
            return read(directory, new File(directory, ENABLED).isFile());
        } catch (IOException e) {
            return null;
        }
    }

    private static Driver read(File directory, boolean enabled) throws IOException {
        File meta = new File(directory, META);
        if (!meta.isFile()) throw new IOException("The package has no meta.json.");
        JSONObject json;
        try {
            json = new JSONObject(new String(Files.readAllBytes(meta.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("meta.json is not valid: " + e.getMessage());
        }
        String libraryName = json.optString("libraryName");
        File library = new File(directory, new File(libraryName).getName());
        if (libraryName.isEmpty() || !library.isFile())
            throw new IOException("The package does not contain the library " + libraryName + ".");
        return new Driver(json.optString("name", libraryName), json.optString("author"),
                json.optString("vendor"), json.optString("driverVersion"), library, enabled);
    }

    /**
     * Unpacks the zip into a staging folder, checks it, then replaces any earlier driver. The new
     * driver is not enabled: the system driver stays selected.
     */
    static Driver importPackage(Context context, InputStream input) throws IOException {
        File directory = directory(context);
        File staging = new File(context.getFilesDir(), DIRECTORY + "-importing");
        LauncherActivity.deleteRecursively(staging);
        Files.createDirectories(staging.toPath());
        try {
            ZipInputStream zip = new ZipInputStream(input);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                // Only the base name is kept, so every entry lands inside the staging folder.
                File out = new File(staging, new File(entry.getName()).getName());
                Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            read(staging, false);
            LauncherActivity.deleteRecursively(directory);
            Files.move(staging.toPath(), directory.toPath());
            return read(directory, false);
        } finally {
            LauncherActivity.deleteRecursively(staging);
        }
    }

    /** Selects the imported driver for the next game start. */
    static void useCustom(Context context) throws IOException {
        if (installed(context) == null) throw new IOException("No driver has been imported.");
        File marker = new File(directory(context), ENABLED);
        if (!marker.isFile() && !marker.createNewFile())
            throw new IOException("Could not write " + marker.getAbsolutePath());
    }

    static void useSystem(Context context) {
        new File(directory(context), ENABLED).delete();
    }

    static void remove(Context context) throws IOException {
        LauncherActivity.deleteRecursively(directory(context));
    }
}
