/*
 * Runs the first-launch setup that gets the game's data in place and then hands off to
 * RaymanLegendsActivity. If the device passes the compatibility checks and a folder with
 * default.xex is already configured, it starts the game straight away; otherwise it builds a small
 * code-only UI. There are two ways to provide the data: copy a tree chosen through the Storage
 * Access Framework into app storage, or record a direct file path to a folder that is already on
 * the device. Slow jobs run one at a time on a single worker thread. They post their results back
 * with runOnUiThread, and the busy flag keeps refreshInterface from overwriting a job's progress
 * screen. A side menu imports, selects or removes a custom GPU driver package through
 * CustomGpuDriver.
 */
package org.dalmenix.raymanlegends;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LauncherActivity extends Activity {
    /**
     * Request codes that onActivityResult uses to route picker results. pickGameFolder always uses
     * REQUEST_GAME_FOLDER, so the copy-versus-external choice is carried by pendingInstallMode
     * rather than by the code.
     */
    private static final int REQUEST_GAME_FOLDER = 2001;
    private static final int REQUEST_EXTERNAL_GAME_FOLDER = 2002;
    private static final int REQUEST_GPU_DRIVER = 2003;
    private static final int INSTALL_MODE_COPY = 1;
    private static final int INSTALL_MODE_EXTERNAL = 2;
    /**
     * Equals 536,870,912 bytes (512 MiB).
     */
    private static final long INSTALL_HEADROOM = 512L * 1024L * 1024L;

    /**
     * A single thread, so an import, a driver import, a cleanup and a source deletion can never
     * run at the same time; each one queues behind the previous job.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    /**
     * The external app files directory, or internal files when external storage is unavailable.
     * Both the final game copy and its staging directory live under it, so the final Files.move
     * stays within one tree.
     */
    private File storageRoot;
    private File gameDirectory;
    /**
     * Staging directory for an import in progress. It is wiped before every import, after a failed
     * one and by startOver, so it never outlives a job.
     */
    private File partialDirectory;
    private File setupLog;
    /**
     * True from setBusy until a job's UI callback or showFailure clears it on the main thread;
     * while it is set, refreshInterface does nothing.
     */
    private boolean busy;
    /**
     * Set by launchGame so refreshInterface cannot start the game activity a second time before
     * finish takes effect.
     */
    private boolean launching;
    private int pendingInstallMode = INSTALL_MODE_COPY;
    /**
     * Remembered so that askDeleteOriginalAfterCopy can map the copied tree back to a file path
     * once the worker finishes.
     */
    private Uri lastImportSourceUri;

    private TextView statusText;
    private TextView detailText;
    private ProgressBar progressBar;
    private Button primaryButton;
    private Button secondaryButton;
    private Button gpuDriverButton;
    private Button logButton;
    private CheckBox skipLauncherCheck;
    private boolean oldGameAlive = true;
    @SuppressWarnings("unused")
    private String crashNote;

    /**
     * Immutable result of queryDocument: the provider's document id, plus whether the MIME type
     * marks it as a directory.
     */
    private static final class DocumentInfo {
        final String documentId;
        final boolean directory;

        DocumentInfo(String documentId, boolean directory) {
            this.documentId = documentId;
            this.directory = directory;
        }
    }

    /**
     * Running totals for one import, mutated only on the worker thread. showProgress snapshots
     * them before posting to the UI.
     */
    private static final class CopyStats {
        long bytes;
        int files;
    }

    /**
     * Calls AppLog.start and Tr.init before anything else, because the rest of setup and every
     * message go through them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.start(this, "launcher");
        Tr.init(this);
        File externalRoot = getExternalFilesDir(null);
        // getExternalFilesDir can return null when shared storage is unavailable; in that case
        // everything falls back to internal storage.
        storageRoot = externalRoot != null ? externalRoot : getFilesDir();
        gameDirectory = new File(storageRoot, "game");
        partialDirectory = new File(storageRoot, "game-importing");
        // The setup log is always kept in internal storage, whichever root was chosen above.
        setupLog = new File(getFilesDir(), "rayman-legends-setup.log");

        // When RaymanLegendsActivity reports an active session, the launcher closes without
        // showing anything, which avoids starting a second game instance.
        if (RaymanLegendsActivity.isSessionActive()) {
            finish();
            return;
        }

        // Fast path. The views are never built here, which is safe only because launchGame touches
        // no view fields.
        if (compatibilityProblem() == null && isGameConfigured()) {
            launchGame();
            return;
        }

        buildInterface();
        refreshInterface();
    }

    /**
     * shutdownNow runs only when the activity is really finishing, which interrupts any queued or
     * running job. A plain configuration change leaves the worker alone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            worker.shutdownNow();
        }
    }

    /**
     * Builds the whole screen in code. Only the title, primary button, status, progress bar and
     * detail text are attached to the layout.
     */
    private void buildInterface() {
        FrameLayout root = new FrameLayout(this);
        root.setBackground(new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[] {Color.rgb(14, 40, 52), Color.rgb(8, 14, 20)}));

        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(dp(32), dp(16), dp(32), dp(16));
        root.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView title = text("Rayman Legends", 44, Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        title.setShadowLayer(dp(6), 0, dp(2), Color.argb(200, 0, 0, 0));
        // A long press on the title is the only way into the GPU driver menu. It is ignored while
        // a job is running and on devices that CustomGpuDriver does not consider Adreno.
        title.setOnLongClickListener(v -> {
            if (!busy && CustomGpuDriver.isLikelyAdrenoDevice()) showGpuDriverMenu();
            return true;
        });
        content.addView(title, matchWrap(dp(28)));

        primaryButton = actionButton(true);
        primaryButton.setTextSize(20);
        content.addView(primaryButton, new LinearLayout.LayoutParams(dp(320), dp(64)));

        statusText = text("", 15, Color.rgb(205, 214, 218));
        statusText.setGravity(Gravity.CENTER);
        content.addView(statusText, matchWrapTop(dp(20)));

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // A maximum of 1000 matches the modulo 1000 that showProgress applies to the copied
        // mebibytes.
        progressBar.setMax(1000);
        progressBar.setProgressTintList(
                ColorStateList.valueOf(Color.rgb(255, 184, 55)));
        progressBar.setVisibility(View.GONE);
        content.addView(progressBar, new LinearLayout.LayoutParams(dp(320), dp(8)));

        detailText = text("", 13, Color.rgb(160, 170, 176));
        detailText.setGravity(Gravity.CENTER);
        content.addView(detailText, matchWrapTop(dp(8)));

        // These views are created even though they are never attached, because setBusy and
        // configureGpuDriverButton call methods on them and would throw NullPointerException if
        // they were null.
        secondaryButton = actionButton(false);
        gpuDriverButton = actionButton(false);
        logButton = actionButton(false);
        skipLauncherCheck = new CheckBox(this);

        setContentView(root);
    }

    /**
     * Decides the screen's state in priority order: an incompatible device shows Close, an
     * existing configuration launches the game, and anything else offers an import. It returns at
     * once while busy, so a background job's status text and progress stay visible.
     */
    private void refreshInterface() {
        if (busy) return;
        progressBar.setVisibility(View.GONE);
        detailText.setText("");
        String problem = compatibilityProblem();
        if (problem != null) {
            statusText.setText(problem);
            setButton(primaryButton, Tr.t("Close"), v -> finish(), true);
            return;
        }
        if (isGameConfigured()) {
            statusText.setText("");
            if (!launching) launchGame();
            return;
        }

        statusText.setText(Tr.t("Choose the folder with the extracted game (default.xex)."));
        setButton(primaryButton, Tr.t("Import game data"), v -> {
            // The main button always selects copy mode; external mode is reached only through
            // showInstallOptions.
            pendingInstallMode = INSTALL_MODE_COPY;
            pickGameFolder();
        }, true);
    }

    private void pickGameFolder() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Requesting a persistable grant is what allows onActivityResult's
        // takePersistableUriPermission call to succeed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_GAME_FOLDER);
        } catch (ActivityNotFoundException e) {
            showFailure(Tr.t("Android nao conseguiu abrir o seletor de pastas."), e);
        }
    }

    /**
     * Bottom sheet offering the two install modes. Each button dismisses the sheet and sets
     * pendingInstallMode before opening the picker, so onActivityResult can read the mode.
     */
    private void showInstallOptions() {
        Dialog dialog = createBottomSheetDialog();
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(dp(22), dp(18), dp(22), dp(22));
        sheet.setBackground(sheetBackground());

        TextView title = text(Tr.t("Instalar Legends Recomp"), 20, Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        sheet.addView(title, matchWrap(dp(12)));

        Button copy = actionButton(true);
        setButton(copy, Tr.t("Copiar para a memoria interna"), v -> {
            dialog.dismiss();
            pendingInstallMode = INSTALL_MODE_COPY;
            pickGameFolder();
        }, true);

        Button external = actionButton(false);
        setButton(external, Tr.t("Usar pasta onde o jogo ja esta"), v -> {
            dialog.dismiss();
            pendingInstallMode = INSTALL_MODE_EXTERNAL;
            requestStorageAndPickExternal();
        }, false);

        sheet.addView(copy, matchFixed(dp(58), dp(10)));
        sheet.addView(external, matchFixed(dp(54), 0));
        showBottomSheet(dialog, sheet);
    }

    /**
     * On Android 11 and later without all-files access, this opens the app's access settings page,
     * falling back to the general page if the per-app screen cannot be resolved. It then opens the
     * folder picker straight away, without waiting for the permission to change.
     * useExternalGameFolder later needs direct file access to the chosen path.
     */
    private void requestStorageAndPickExternal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && !Environment.isExternalStorageManager()) {
            try {
                Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
            }
            Toast.makeText(
                    this,
                    Tr.t("Ative acesso a todos os arquivos e volte para selecionar a pasta."),
                    Toast.LENGTH_LONG).show();
        }
        pickGameFolder();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers, or results that carry no URI, are ignored and the screen stays as it
        // was.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Uri tree = data.getData();
        // A driver package is a single document read once during import, so no persistable grant
        // is taken for it.
        if (requestCode == REQUEST_GPU_DRIVER) {
            importGpuDriver(tree);
            return;
        }
        if (requestCode != REQUEST_GAME_FOLDER && requestCode != REQUEST_EXTERNAL_GAME_FOLDER)
            return;
        try {
            // Taking the grant can fail, for example when the provider does not offer persistable
            // grants. The failure is ignored and the flow continues with the grant the result
            // carried.
            getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException ignored) {
        }
        if (pendingInstallMode == INSTALL_MODE_EXTERNAL
                || requestCode == REQUEST_EXTERNAL_GAME_FOLDER) {
            useExternalGameFolder(tree);
            return;
        }
        beginGameImport(tree);
    }

    /**
     * Copy flow: wipe staging, check that default.xex sits at the top level, copy the whole tree
     * into staging, verify it, then replace the live game directory. The existing gameDirectory is
     * deleted only after the staged copy passes isGameReady, so a failed or interrupted copy
     * leaves the previous installation in place.
     */
    private void beginGameImport(Uri tree) {
        lastImportSourceUri = tree;
        setBusy(Tr.t("IMPORTANDO JOGO"), Tr.t("Preparando copia dos arquivos..."), true);
        worker.execute(() -> {
            try {
                deleteRecursively(partialDirectory);
                Files.createDirectories(partialDirectory.toPath());
                CopyStats stats = new CopyStats();
                // Checked before copying so a wrong folder fails at once instead of after copying
                // gigabytes. findChild looks only at direct children.
                if (findChild(tree, "default.xex") == null)
                    throw new IOException(Tr.t("A pasta selecionada nao contem default.xex."));
                copyTree(tree, partialDirectory.toPath(), stats);
                if (!isGameReady(partialDirectory.toPath()))
                    throw new IOException(Tr.t("A copia terminou, mas default.xex nao foi encontrado."));
                // REPLACE_EXISTING does not replace a non-empty directory, so the old tree is
                // deleted first.
                if (gameDirectory.exists()) deleteRecursively(gameDirectory);
                Files.move(partialDirectory.toPath(), gameDirectory.toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
                appendLog("Importacao concluida: " + stats.files + " arquivos, "
                        + humanBytes(stats.bytes) + ".");
                runOnUiThread(() -> {
                    if (isDestroyed()) return;
                    // busy must be cleared before refreshInterface runs, or it would return
                    // without doing anything.
                    busy = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Toast.makeText(this, Tr.t("Game data imported."), Toast.LENGTH_SHORT).show();
                    // When the delete-original sheet is shown, the refresh is deferred to that
                    // sheet's dismiss listener.
                    if (!askDeleteOriginalAfterCopy()) refreshInterface();
                });
            } catch (Exception e) {
                try {
                    // A cleanup error is attached as suppressed so the original cause stays the
                    // one that is reported.
                    deleteRecursively(partialDirectory);
                } catch (IOException cleanupError) {
                    e.addSuppressed(cleanupError);
                }
                showFailure(Tr.t("Importacao parou: ") + cleanMessage(e), e);
            }
        });
    }

    /**
     * Runs on the main thread and makes content-provider queries there. Two checks must both pass:
     * the document tree must list default.xex, and the file path derived from the tree URI must
     * show default.xex through java.io.File. That second check is what a native reader of the
     * stored path needs.
     */
    private void useExternalGameFolder(Uri tree) {
        try {
            if (findChild(tree, "default.xex") == null)
                throw new IOException(Tr.t("A pasta selecionada nao contem default.xex."));
            String path = pathFromTreeUri(tree);
            if (path == null || !new File(path, "default.xex").isFile()) {
                throw new IOException(Tr.t("Essa pasta foi aceita pelo seletor, mas o Android nao liberou caminho direto para o runtime nativo. Use a opcao de copiar para a memoria interna."));
            }
            // The stored path is what lets refreshInterface's isGameConfigured check succeed
            // through RaymanSettings.getConfiguredGameDirectory, which then leads to launchGame.
            RaymanSettings.setExternalGamePath(this, path);
            appendLog("Uso direto configurado: " + path);
            Toast.makeText(this, Tr.t("Pasta externa configurada."), Toast.LENGTH_SHORT).show();
            refreshInterface();
        } catch (Exception e) {
            showFailure(Tr.t("Nao foi possivel usar essa pasta diretamente: ")
                    + cleanMessage(e), e);
        }
    }

    /**
     * After a successful copy, optionally delete the original game folder the user picked.
     * Only offered when the source is a real file-system path.
     * @return true if the dialog was shown (caller should defer refreshInterface to onDismiss).
     */
    private boolean askDeleteOriginalAfterCopy() {
        // Returns false, so the caller refreshes immediately, when the source URI cannot be mapped
        // to a path or that path is not a directory as seen by java.io.File.
        String sourcePath = pathFromTreeUri(lastImportSourceUri);
        if (sourcePath == null) return false;
        File source = new File(sourcePath);
        if (!source.isDirectory()) return false;

        Dialog dialog = createBottomSheetDialog();
        LinearLayout sheet = new LinearLayout(this);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setPadding(dp(22), dp(18), dp(22), dp(22));
        sheet.setBackground(sheetBackground());

        TextView title = text(Tr.t("Liberar espaco?"), 20, Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        TextView message = text(Tr.t("A copia terminou. Quer apagar a pasta original usada na importacao?"), 14, Color.rgb(255, 231, 180));
        sheet.addView(title, matchWrap(dp(8)));
        sheet.addView(message, matchWrap(dp(14)));
        // Both dismissing the sheet and choosing keep end in refreshInterface.
        dialog.setOnDismissListener(d -> refreshInterface());

        Button delete = actionButton(true);
        setButton(delete, Tr.t("Apagar pasta original"), v -> {
            // The listener is removed so this dismissal does not refresh the screen. The worker's
            // completion callback or showFailure refreshes it instead.
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            setBusy(Tr.t("LIMPANDO ORIGEM"), Tr.t("Removendo ") + source.getAbsolutePath(), false);
            worker.execute(() -> {
                try {
                    // Deletes through java.io.File, so it depends on the same direct path access
                    // that pathFromTreeUri assumes.
                    deleteRecursively(source);
                    runOnUiThread(() -> { busy = false; Toast.makeText(this, Tr.t("Pasta original apagada."), Toast.LENGTH_SHORT).show(); refreshInterface(); });
                } catch (Exception e) {
                    showFailure(Tr.t("Nao foi possivel apagar a origem: ") + cleanMessage(e), e);
                }
            });
        }, true);
        Button keep = actionButton(false);
        setButton(keep, Tr.t("Manter pasta original"), v -> dialog.dismiss(), false);
        sheet.addView(delete, matchFixed(dp(58), dp(10)));
        sheet.addView(keep, matchFixed(dp(54), 0));
        showBottomSheet(dialog, sheet);
        return true;
    }

    /**
     * Resolves the picked tree to its root document and copies that document recursively into
     * destinationRoot.
     */
    private void copyTree(Uri treeUri, Path destinationRoot, CopyStats stats) throws IOException {
        Files.createDirectories(destinationRoot);
        Uri rootDocument = DocumentsContract.buildDocumentUriUsingTree(
                treeUri, DocumentsContract.getTreeDocumentId(treeUri));
        copyDocument(rootDocument, destinationRoot, stats);
    }

    /**
     * Depth-first copy. Each directory document becomes a directory, and each child is copied
     * under its display name. The recursion depth equals the nesting depth of the picked tree.
     */
    private void copyDocument(Uri documentUri, Path destination, CopyStats stats)
            throws IOException {
        DocumentInfo document = queryDocument(documentUri);
        if (document.directory) {
            Files.createDirectories(destination);
            Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(
                    documentUri, document.documentId);
            try (Cursor children = getContentResolver().query(childrenUri, new String[] {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null)) {
                // Some providers return a null cursor when listing is refused; this turns that
                // into an IOException so the import stops.
                if (children == null)
                    throw new IOException(Tr.t("Android nao permitiu listar uma pasta selecionada."));
                while (children.moveToNext()) {
                    String childId = children.getString(0);
                    String name = children.getString(1);
                    // Entries without a name, and the . and .. names, are skipped so the walk
                    // cannot loop back or write outside the destination directory.
                    if (name == null || name.equals(".") || name.equals("..")) continue;
                    Uri childUri = DocumentsContract.buildDocumentUriUsingTree(documentUri, childId);
                    // safeName rejects names containing a path separator, so resolve always stays
                    // one level below destination.
                    copyDocument(childUri, destination.resolve(safeName(name)), stats);
                }
            }
        } else {
            copyFile(documentUri, destination, stats);
        }
    }

    /**
     * Writes to a sibling name ending in .importing and renames it only after the stream finishes.
     * A partly copied file therefore never carries the final name that isGameReady looks for.
     */
    private void copyFile(Uri source, Path destination, CopyStats stats) throws IOException {
        Files.createDirectories(destination.getParent());
        Path temporary = destination.resolveSibling(destination.getFileName() + ".importing");
        try (InputStream input = getContentResolver().openInputStream(source);
                OutputStream output = Files.newOutputStream(temporary)) {
            if (input == null)
                throw new IOException(Tr.t("Android nao conseguiu abrir um arquivo selecionado."));
            // Buffer of 256 KiB (262,144 bytes).
            byte[] buffer = new byte[256 * 1024];
            int count;
            while ((count = input.read(buffer)) >= 0) {
                output.write(buffer, 0, count);
                stats.bytes += count;
                // 0x00FF_FFFF masks the low 24 bits. The masked value drops below count only when
                // this chunk crossed a 16 MiB boundary, which limits progress posts to about one
                // per 16 MiB. Example: a total of 16,646,144 plus 262,144 gives 16,908,288; the
                // low 24 bits are 131,072, which is less than 262,144, so progress is posted.
                if ((stats.bytes & 0x00FF_FFFFL) < count) showProgress(stats);
            }
        } catch (IOException e) {
            // Only IOException triggers temp cleanup, and it is rethrown so beginGameImport wipes
            // the staging directory.
            Files.deleteIfExists(temporary);
            throw e;
        }
        Files.move(temporary, destination, StandardCopyOption.REPLACE_EXISTING);
        stats.files++;
        // Posts once per finished file, so the file count advances even for small files that never
        // cross a 16 MiB boundary.
        showProgress(stats);
    }

    /**
     * Case-insensitive lookup among the tree root's direct children only; subfolders are not
     * searched. Every exception, including permission errors, is turned into null, so callers
     * cannot tell "missing" apart from "unreadable".
     */
    private Uri findChild(Uri treeUri, String fileName) {
        try {
            Uri treeRoot = DocumentsContract.buildDocumentUriUsingTree(
                    treeUri, DocumentsContract.getTreeDocumentId(treeUri));
            DocumentInfo root = queryDocument(treeRoot);
            Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(
                    treeRoot, root.documentId);
            try (Cursor cursor = getContentResolver().query(children, new String[] {
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null)) {
                if (cursor == null) return null;
                while (cursor.moveToNext()) {
                    if (fileName.equalsIgnoreCase(cursor.getString(0))) {
                        return DocumentsContract.buildDocumentUriUsingTree(treeRoot, cursor.getString(1));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * A document counts as a directory only when its MIME type equals MIME_TYPE_DIR. A null or
     * empty cursor is reported as an IOException.
     */
    private DocumentInfo queryDocument(Uri documentUri) throws IOException {
        try (Cursor cursor = getContentResolver().query(documentUri, new String[] {
                DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                DocumentsContract.Document.COLUMN_MIME_TYPE}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                throw new IOException(Tr.t("Android nao permitiu ler a pasta selecionada."));
            String mime = cursor.getString(1);
            return new DocumentInfo(cursor.getString(0),
                    DocumentsContract.Document.MIME_TYPE_DIR.equals(mime));
        }
    }

    private void showProgress(CopyStats stats) {
        // Copies the counters into locals before posting, because the worker keeps changing stats
        // while the UI runnable waits.
        long bytes = stats.bytes;
        int files = stats.files;
        runOnUiThread(() -> {
            progressBar.setVisibility(View.VISIBLE);
            // The bar wraps every 1000 MiB rather than showing a share of a known total. Example:
            // 1,500 MiB copied gives 1500 % 1000 = 500, so the bar is half full.
            progressBar.setProgress((int) ((bytes / (1024L * 1024L)) % 1000L));
            detailText.setText(Tr.t("Copiados: ") + humanBytes(bytes)
                    + Tr.t("\nArquivos: ") + files);
        });
    }

    /**
     * Sets launching before startActivity so a refresh that arrives later cannot launch the game
     * again. finish then removes the launcher from the back stack.
     */
    private void launchGame() {
        launching = true;
        startActivity(new Intent(this, RaymanLegendsActivity.class));
        finish();
    }

    /**
     * Hides the button on non-Adreno devices. Otherwise the label reflects whether an installed
     * driver is enabled, and a driver that is imported but not enabled still reads as the system
     * driver.
     */
    private void configureGpuDriverButton() {
        if (!CustomGpuDriver.isLikelyAdrenoDevice()) { hide(gpuDriverButton); return; }
        CustomGpuDriver.Driver driver = CustomGpuDriver.installed(this);
        String label = driver != null && driver.enabled
                ? Tr.t("Driver GPU: custom ativo") : Tr.t("Driver GPU: sistema");
        setButton(gpuDriverButton, label, v -> showGpuDriverMenu(), false);
    }

    /**
     * Same rule as configureGpuDriverButton, but it adds the driver's label when the custom driver
     * is active.
     */
    private String gpuDriverSummary() {
        if (!CustomGpuDriver.isLikelyAdrenoDevice()) return Tr.t("Driver GPU: sistema");
        CustomGpuDriver.Driver driver = CustomGpuDriver.installed(this);
        if (driver != null && driver.enabled) {
            return Tr.t("Driver GPU: custom ativo (") + driver.label() + ")";
        }
        return Tr.t("Driver GPU: sistema");
    }

    /**
     * The dialog is created before its buttons so that their click handlers can dismiss it. The
     * buttons are added to box after create, which still shows them because the dialog holds box
     * as its view. The entries to use or remove the imported driver appear only when
     * CustomGpuDriver.installed returns one.
     */
    private void showGpuDriverMenu() {
        if (!CustomGpuDriver.isLikelyAdrenoDevice()) {
            new AlertDialog.Builder(this)
                    .setTitle(Tr.t("Driver GPU"))
                    .setMessage(Tr.t("Este dispositivo nao parece usar Snapdragon / Adreno. Driver customizado nao sera ativado."))
                    .setPositiveButton("OK", null)
                    .show();
            return;
        }

        CustomGpuDriver.Driver driver = CustomGpuDriver.installed(this);
        String selected = driver != null && driver.enabled ? driver.label() : Tr.t("Driver do sistema");
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(dp(22), dp(8), dp(22), dp(6));
        String info = Tr.t("Selecionado: ") + selected + Tr.t("\n\nDriver do sistema e recomendado. Use driver customizado apenas para testar desempenho ou corrigir problema especifico de Vulkan em Adreno.");
        if (driver != null) info += Tr.t("\n\nImportado: ") + driver.label()
                + "\nVendor: " + driver.vendor + Tr.t("\nAutor: ") + driver.author;
        TextView text = text(info, 14, Color.rgb(205, 214, 218));
        text.setLineSpacing(0, 1.12f);
        box.addView(text, matchWrap(dp(16)));

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(Tr.t("Driver GPU"))
                .setView(box)
                .setNegativeButton(Tr.t("Fechar"), null)
                .create();

        Button system = actionButton(false);
        // A suffix marks whichever option is currently in effect. The system option counts as
        // selected when there is no driver or the driver is disabled.
        setButton(system, Tr.t("Usar driver do sistema")
                + (driver == null || !driver.enabled ? Tr.t("  - selecionado") : ""), v -> {
                    CustomGpuDriver.useSystem(this);
                    Toast.makeText(this, Tr.t("Driver do sistema selecionado para a proxima abertura."), Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    refreshInterface();
                }, false);
        box.addView(system, matchFixed(dp(52), dp(8)));

        if (driver != null) {
            Button custom = actionButton(false);
            setButton(custom, Tr.t("Usar driver importado")
                    + (driver.enabled ? Tr.t("  - selecionado") : ""), v -> {
                        dialog.dismiss();
                        confirmUseCustomGpuDriver(driver);
                    }, false);
            box.addView(custom, matchFixed(dp(52), dp(8)));
        }

        Button pick = actionButton(false);
        setButton(pick, driver == null ? Tr.t("Importar ZIP / ADPKG") : Tr.t("Importar outro ZIP / ADPKG"),
                v -> {
                    dialog.dismiss();
                    pickGpuDriver();
                }, false);
        box.addView(pick, matchFixed(dp(52), dp(8)));

        if (driver != null) {
            Button remove = actionButton(false);
            setButton(remove, Tr.t("Remover driver importado"), v -> {
                dialog.dismiss();
                confirmRemoveGpuDriver(driver);
            }, false);
            box.addView(remove, matchFixed(dp(52), 0));
        }

        dialog.show();
    }

    /**
     * Enabling is a separate, confirmed step after import. An IOException from
     * CustomGpuDriver.useCustom is reported through showFailure, which also refreshes the screen.
     */
    private void confirmUseCustomGpuDriver(CustomGpuDriver.Driver driver) {
        new AlertDialog.Builder(this)
                .setTitle(Tr.t("Ativar driver customizado?"))
                .setMessage(driver.label() + Tr.t(" sera usado apenas dentro do Legends Recomp. Ele pode melhorar, piorar, causar tela preta ou crash. Voce pode voltar aqui e selecionar o driver do sistema."))
                .setNegativeButton(Tr.t("Cancelar"), null)
                .setPositiveButton(Tr.t("Ativar"), (dialog, which) -> {
                    try {
                        CustomGpuDriver.useCustom(this);
                        Toast.makeText(this, Tr.t("Driver customizado selecionado para a proxima abertura."), Toast.LENGTH_LONG).show();
                        refreshInterface();
                    } catch (IOException e) {
                        showFailure(Tr.t("Nao foi possivel ativar o driver: ") + cleanMessage(e), e);
                    }
                })
                .show();
    }

    private void pickGpuDriver() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is allowed, and EXTRA_MIME_TYPES then narrows the picker to zip types and the
        // generic octet-stream that many zip files are tagged with.
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {
                "application/zip", "application/x-zip-compressed", "application/octet-stream"});
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, REQUEST_GPU_DRIVER);
        } catch (ActivityNotFoundException e) {
            showFailure(Tr.t("Android nao conseguiu abrir o seletor de arquivos."), e);
        }
    }

    /**
     * Opens the chosen document on the worker thread and passes the stream to
     * CustomGpuDriver.importPackage. Try-with-resources closes the stream on both success and
     * failure. Any exception, including a null stream, ends in showFailure.
     */
    private void importGpuDriver(Uri packageUri) {
        setBusy(Tr.t("IMPORTANDO DRIVER GPU"), Tr.t("Validando pacote selecionado..."), true);
        worker.execute(() -> {
            try (InputStream input = getContentResolver().openInputStream(packageUri)) {
                if (input == null) throw new IOException(Tr.t("Android nao conseguiu abrir o pacote selecionado."));
                CustomGpuDriver.Driver driver = CustomGpuDriver.importPackage(this, input);
                appendLog("Driver GPU importado: " + driver.label());
                runOnUiThread(() -> {
                    busy = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(this, driver.label() + Tr.t(" importado. O driver do sistema continua selecionado."),
                            Toast.LENGTH_LONG).show();
                    refreshInterface();
                });
            } catch (Exception e) {
                showFailure(Tr.t("Nao foi possivel importar o driver: ") + cleanMessage(e), e);
            }
        });
    }

    /**
     * Removal is confirmed first. CustomGpuDriver.remove may throw an IOException, which is
     * reported like any other failure.
     */
    private void confirmRemoveGpuDriver(CustomGpuDriver.Driver driver) {
        new AlertDialog.Builder(this)
                .setTitle(Tr.t("Remover driver customizado?"))
                .setMessage(Tr.t("Isso remove ") + driver.label() + Tr.t(" do app e volta para o driver do sistema."))
                .setNegativeButton(Tr.t("Cancelar"), null)
                .setPositiveButton(Tr.t("Remover"), (dialog, which) -> {
                    try {
                        CustomGpuDriver.remove(this);
                        Toast.makeText(this, Tr.t("Driver customizado removido."), Toast.LENGTH_SHORT).show();
                        refreshInterface();
                    } catch (IOException e) {
                        showFailure(Tr.t("Nao foi possivel remover o driver: ") + cleanMessage(e), e);
                    }
                })
                .show();
    }

    /**
     * Looks for a running process named after the package with the suffix :game. It returns true
     * when the system service or process list is unavailable, so an unknown state counts as alive.
     */
    private boolean gameProcessAlive() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) return true;
        List<ActivityManager.RunningAppProcessInfo> processes =
                manager.getRunningAppProcesses();
        if (processes == null) return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if ((getPackageName() + ":game").equals(process.processName)) return true;
        }
        return false;
    }

    /**
     * Ends every app task whose base or top activity is RaymanLegendsActivity, then asks the
     * system to kill this package's background processes. If that kill is refused with a
     * SecurityException, the refusal is only logged.
     */
    private void cleanupOldGameInstance() {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager != null) {
            String gameClass = RaymanLegendsActivity.class.getName();
            List<ActivityManager.AppTask> tasks = manager.getAppTasks();
            for (ActivityManager.AppTask task : tasks) {
                ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                String base = info.baseActivity != null ? info.baseActivity.getClassName() : "";
                String top = info.topActivity != null ? info.topActivity.getClassName() : "";
                if (gameClass.equals(base) || gameClass.equals(top))
                    task.finishAndRemoveTask();
            }
            try { manager.killBackgroundProcesses(getPackageName()); }
            catch (SecurityException e) { appendLog("Android negou killBackgroundProcesses: " + cleanMessage(e)); }
        }
    }

    /**
     * Asks for confirmation before startOver, which deletes the internal copy.
     */
    private void confirmReimport() {
        new AlertDialog.Builder(this)
                .setTitle(Tr.t("Trocar arquivos?"))
                .setMessage(Tr.t("Isso remove a copia atual dentro deste app e deixa selecionar a pasta do jogo novamente. A pasta original nao sera alterada."))
                .setNegativeButton(Tr.t("Cancelar"), null)
                .setPositiveButton(Tr.t("Continuar"), (dialog, which) -> startOver())
                .show();
    }

    /**
     * Removes the staging directory and internal copy and clears the stored external path, so
     * isGameConfigured becomes false and refreshInterface offers an import again. An external game
     * folder itself is never deleted here.
     */
    private void startOver() {
        setBusy(Tr.t("LIMPANDO"), Tr.t("Removendo a copia interna..."), false);
        worker.execute(() -> {
            try {
                deleteRecursively(partialDirectory);
                deleteRecursively(gameDirectory);
                RaymanSettings.clearExternalGamePath(this);
                runOnUiThread(() -> {
                    busy = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    refreshInterface();
                });
            } catch (Exception e) {
                showFailure(Tr.t("Limpeza parou: ") + cleanMessage(e), e);
            }
        });
    }

    /**
     * A folder counts as a game only when default.xex exists there as a regular file; a directory
     * with that name does not count.
     */
    private boolean isGameReady(Path directory) {
        return Files.isRegularFile(directory.resolve("default.xex"));
    }

    /**
     * Checks the internal copy first, then whatever directory RaymanSettings reports, with
     * gameDirectory passed to that call.
     */
    private boolean isGameConfigured() {
        return isGameReady(gameDirectory.toPath())
                || isGameReady(RaymanSettings.getConfiguredGameDirectory(
                        this, gameDirectory).toPath());
    }

    /**
     * Maps a tree URI's document id of the form volume:relative to a file path. Example:
     * primary:Games/RL becomes Games/RL under the external storage directory, and VOL:RL becomes
     * /storage/VOL/RL. The limit of 2 keeps any further colons inside the relative part. Any
     * exception, such as a URI that is not a tree, yields null.
     */
    private String pathFromTreeUri(Uri treeUri) {
        if (treeUri == null) return null;
        try {
            String documentId = DocumentsContract.getTreeDocumentId(treeUri);
            String[] parts = documentId.split(":", 2);
            if (parts.length == 0) return null;
            String volume = parts[0];
            String path = parts.length > 1 ? parts[1] : "";
            if ("primary".equalsIgnoreCase(volume)) {
                return new File(Environment.getExternalStorageDirectory(), path)
                        .getAbsolutePath();
            }
            File storage = new File("/storage/" + volume);
            return path.isEmpty() ? storage.getAbsolutePath()
                    : new File(storage, path).getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the first failing requirement as a message, or null when the device is usable. The
     * requirements are an arm64-v8a ABI, API 33 or later, and any declared Vulkan hardware level.
     */
    private String compatibilityProblem() {
        boolean arm64 = false;
        for (String abi : Build.SUPPORTED_ABIS) arm64 |= abi.equals("arm64-v8a");
        if (!arm64) return Tr.t("Este build requer Android ARM64.");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return Tr.t("Este build requer Android 13 ou mais novo.");
        // hasSystemFeature without a version argument only checks that the feature is declared, at
        // any level.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL)) {
            return Tr.t("Este dispositivo nao reporta suporte Vulkan suficiente.");
        }
        return null;
    }

    /**
     * Must run on the main thread because it touches views. Buttons stay disabled until setButton
     * re-enables them during the next refreshInterface.
     */
    private void setBusy(String title, String detail, boolean showProgress) {
        busy = true;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        statusText.setText(title);
        detailText.setText(detail);
        progressBar.setProgress(0);
        progressBar.setVisibility(showProgress ? View.VISIBLE : View.GONE);
        primaryButton.setEnabled(false);
        secondaryButton.setEnabled(false);
        gpuDriverButton.setEnabled(false);
        logButton.setEnabled(false);
    }

    /**
     * Can be called from any thread. The log is written on the calling thread, and the dialog is
     * posted to the main thread, where busy is cleared. Pressing OK runs refreshInterface, which
     * restores the buttons. A launcher destroyed meanwhile shows no dialog.
     */
    private void showFailure(String message, Exception e) {
        appendLog(message + "\n" + stackTrace(e));
        runOnUiThread(() -> {
            if (isDestroyed()) return;
            busy = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            progressBar.setVisibility(View.GONE);
            new AlertDialog.Builder(this)
                    .setTitle(Tr.t("Configuracao precisa de atencao"))
                    .setMessage(message + Tr.t("\n\nA pasta original nao foi alterada."))
                    .setPositiveButton("OK", (dialog, which) -> refreshInterface())
                    .show();
        });
    }

    /**
     * Reads the whole log as UTF-8. If reading fails, the exception message is shown in place of
     * the log.
     */
    private void showLog() {
        String content = Tr.t("Nenhum log de configuracao foi escrito ainda.");
        try {
            if (setupLog.isFile()) {
                content = new String(Files.readAllBytes(setupLog.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            content = cleanMessage(e);
        }
        new AlertDialog.Builder(this)
                .setTitle(Tr.t("Log de configuracao"))
                .setMessage(content)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Synchronized because both the worker and the main thread append. %<tT reuses the same
     * timestamp argument, so each entry starts with the date and time. Write failures are
     * swallowed so logging can never break a job.
     */
    private synchronized void appendLog(String message) {
        try (FileWriter writer = new FileWriter(setupLog, true)) {
            writer.write(String.format(Locale.US, "\n[%tF %<tT] %s\n",
                    System.currentTimeMillis(), message));
        } catch (IOException ignored) {
        }
    }

    /**
     * Deletes children before their parent, because File.delete cannot remove a non-empty
     * directory. A missing path is a no-op. A failed delete is an error only if the path still
     * exists afterwards.
     */
    static void deleteRecursively(File file) throws IOException {
        if (!file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteRecursively(child);
        }
        if (!file.delete() && file.exists()) {
            throw new IOException(Tr.t("Nao foi possivel remover ")
                    + file.getAbsolutePath());
        }
    }

    /**
     * Rejects provider names containing / or \, so a child name cannot climb out of its parent
     * directory when resolved.
     */
    private static String safeName(String name) throws IOException {
        if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0) {
            throw new IOException("Nome de arquivo invalido: " + name);
        }
        return name;
    }

    private Button actionButton(boolean primary) {
        Button button = new Button(this);
        button.setAllCaps(false);
        button.setTextSize(15);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(primary ? Color.BLACK : Color.WHITE);
        button.setBackground(buttonBackground(primary));
        return button;
    }

    /**
     * Reapplies colour and background each time so one button can switch between the primary and
     * secondary styles. It also forces the button visible and enabled, which undoes setBusy.
     */
    private void setButton(Button button, String text, View.OnClickListener listener,
            boolean primary) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setTextColor(primary ? Color.BLACK : Color.WHITE);
        button.setBackground(buttonBackground(primary));
        button.setStateListAnimator(null); // no default press elevation animation
    }

    /**
     * Translucent theme without a title bar, so showBottomSheet can draw its own dimmed backdrop.
     */
    private Dialog createBottomSheetDialog() {
        return new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * The dim root fills the window, and the sheet is pinned to its bottom. The sheet starts one
     * screen height below the display so it cannot flash in place before the animation. Once
     * shown, and after layout in a post, it is reset to its own height and slid up to 0 over 240
     * ms. Blur behind applies only on API 31 and later.
     */
    private void showBottomSheet(Dialog dialog, LinearLayout sheet) {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.argb(118, 0, 0, 0));
        root.addView(sheet, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        sheet.setTranslationY(getResources().getDisplayMetrics().heightPixels);
        dialog.setContentView(root);
        dialog.setOnShowListener(d -> {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setGravity(Gravity.BOTTOM);
                dialog.getWindow().setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    dialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                    dialog.getWindow().getAttributes().setBlurBehindRadius(34);
                }
            }
            sheet.post(() -> {
                sheet.setTranslationY(sheet.getHeight());
                sheet.animate()
                        .translationY(0f)
                        .setDuration(240)
                        .setInterpolator(new DecelerateInterpolator())
                        .start();
            });
        });
        dialog.show();
    }

    private GradientDrawable sheetBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(224, 18, 22, 22));
        float radius = dp(24);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the top corners are rounded.
        background.setCornerRadii(new float[] {radius, radius, radius, radius, 0f, 0f, 0f, 0f});
        background.setStroke(dp(1), Color.argb(110, 255, 184, 55));
        return background;
    }

    private GradientDrawable buttonBackground(boolean primary) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(primary ? Color.rgb(255, 184, 55) : Color.rgb(82, 36, 24));
        background.setCornerRadius(dp(18));
        background.setStroke(dp(1), primary ? Color.rgb(255, 226, 124)
                : Color.rgb(170, 78, 42));
        return background;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextSize(sp);
        view.setTextColor(color);
        return view;
    }

    private LinearLayout.LayoutParams matchWrap(int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMargin;
        return params;
    }

    private LinearLayout.LayoutParams matchWrapTop(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    private LinearLayout.LayoutParams matchFixed(int height, int bottomMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * Rounds to the nearest pixel. Example: at density 2.75, dp(18) = 49.5, which rounds to 50.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private static void hide(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Values under 1024 are printed as whole bytes. Larger values are divided by 1024 until they
     * drop below 1024 or reach TB. Values from 10 up get one decimal, smaller ones two. Examples:
     * 1,536 gives 1.50 KB, and 15,728,640 gives 15.0 MB.
     */
    private static String humanBytes(long bytes) {
        if (bytes < 1024) return bytes + " B";
        double value = bytes;
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (value >= 1024.0 && unit < units.length - 1) {
            value /= 1024.0;
            unit++;
        }
        return String.format(Locale.US, value >= 10 ? "%.1f %s" : "%.2f %s", value, units[unit]);
    }

    /**
     * Falls back to the exception's simple class name when the message is null or blank, so
     * dialogs never show an empty reason.
     */
    private static String cleanMessage(Throwable error) {
        String message = error.getMessage();
        return message == null || message.isBlank() ? error.getClass().getSimpleName() : message;
    }

    /**
     * Captures the full trace, including suppressed exceptions, as text for appendLog.
     */
    private static String stackTrace(Throwable error) {
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
