/*
 * Chooses a display language and then maps fixed UI strings to that language. init looks for
 * native_settings.ini under the app's internal and external files directories, reads a numeric
 * language code from it and turns that code into a column index stored in the static col. When no
 * nonzero code is found, init uses the device locale instead. t then looks the given string up in
 * MAP, which is built from TABLE when the class loads, and returns the entry for column col, or
 * the string itself when there is no row. col is the only mutable state the two methods share, so
 * init must run before t for the saved or system language to apply. Until then every lookup uses
 * column 0.
 */
package org.dalmenix.raymanlegends;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Runtime translation for the launcher UI. The language is taken from the
 * "language=" entry of native_settings.ini, searched under the app's files
 * directories; without one, the device system language is used.
 *
 * English is the default and the fallback for strings without a translation.
 */
final class Tr {
    /**
     * Only static members are used, so the private constructor keeps other code from creating
     * instances.
     */
    private Tr() {}

    /**
     * Index into each translation row and into LANG_CODES, and only init writes it. Its order must
     * match LANG_CODES, the system language list in init and the value columns of TABLE, or a
     * saved code would show the wrong language. t checks it against the row length before reading.
     */
    private static int col = 0; // 0=en 1=de 2=fr 3=es 4=it 5=pt 6=pl 7=ru

    // Saved language code (modulo 1000) for each column.
    private static final int[] LANG_CODES = {
        0, 3, 4, 5, 6, 9, 11, 12
    };

    /**
     * Recomputes col from scratch on each call, so a later call picks up a changed settings file.
     * It works in three steps: collect the code, map it to a column, then use the locale only when
     * the code is zero. A code that is nonzero but matches no column, such as 7, leaves English
     * selected and skips the locale fallback.
     */
    static void init(Context ctx) {
        // Zero means no language was saved. It is also LANG_CODES[0], which is why the matching
        // loop below starts at index 1.
        int code = 0;
        // One try covers both roots, so a failure while reading the first root's file ends the
        // whole search and the second root is never examined.
        try {
            // Internal storage comes first, so a nonzero code found there wins over one in
            // external storage. getExternalFilesDir returns null when shared storage is
            // unavailable, and the loop skips that entry.
            File[] roots = new File[] {
                ctx.getFilesDir(),
                ctx.getExternalFilesDir(null)
            };
            // Each root is searched on its own, and the loop only moves on to the next root while
            // code is still zero.
            for (File root : roots) {
                // find checks this root and up to four levels of subdirectories and returns the
                // first matching file it reaches, or null.
                File ini = root == null ? null : find(root, 0);
                if (ini == null) continue;
                // Reads the whole file as UTF-8 lines. A read error jumps to the catch below, and
                // whatever code was already set is kept.
                for (String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
                    // The prefix must sit at the very start of the line and match case exactly, so
                    // " language=3" or "Language=3" is ignored. When several lines match, the last
                    // one decides the code.
                    if (line.startsWith("language=")) {
                        // Takes the text after the nine-character prefix, trims it, parses it as
                        // an int and reduces it modulo 1000. For example, "language=1003" gives 3,
                        // which selects column 1, and "language=2012" gives 12, which selects
                        // column 7. A negative value keeps its sign under Java's %, so -3 stays
                        // -3, matches no column and also blocks the locale fallback. Text that is
                        // not a number, or is out of int range, throws NumberFormatException,
                        // which the catch absorbs.
                        code = Integer.parseInt(line.substring(9).trim()) % 1000;
                    }
                }
                // A nonzero code ends the search. An explicit "language=0", a file without the key
                // or no file at all lets the next root be tried, and that root can then supply the
                // code.
                if (code != 0) break;
            }
        } catch (Exception e) {
            // Unreadable settings: keep the code read so far.
        }
        // Resetting to English first means a column chosen by an earlier call does not survive
        // when the new code matches nothing.
        col = 0;
        // Index 0 is skipped because its code, zero, means nothing was saved. The codes are
        // distinct, so at most one index matches.
        for (int i = 1; i < LANG_CODES.length; i++) {
            if (LANG_CODES[i] == code) col = i;
        }
        // At this point col is still 0, because no LANG_CODES entry after index 0 equals zero, so
        // the locale search starts from English.
        if (code == 0) {
            // No code saved yet: fall back to the device system language.
            String sys = Locale.getDefault().getLanguage();
            // Kept in the same order as LANG_CODES and the TABLE columns, so an index here is also
            // a valid col. Locale.getLanguage returns the language part without the region, so a
            // device set to Austrian German gives "de" and column 1.
            String[] systemLanguages = {"en", "de", "fr", "es", "it", "pt", "pl", "ru"};
            // Starts at 1 because English is already the current value. A language not in the
            // list, say "ja", leaves col at 0.
            for (int i = 1; i < systemLanguages.length; i++) {
                // The comparison is exact and the list has no repeats, so at most one index can
                // match.
                if (systemLanguages[i].equals(sys)) col = i;
            }
        }
    }

    /**
     * Searches depth-first for a regular file named native_settings.ini. Each directory's own
     * entries are checked before any of its subdirectories is entered, so within one branch the
     * shallower match wins. Between sibling branches, the first one in listFiles order that holds
     * a match wins, and the file system does not guarantee that order.
     */
    private static File find(File dir, int depth) {
        // listFiles returns null when dir is not a directory or cannot be read. That ends this
        // branch quietly instead of throwing.
        File[] list = dir.listFiles();
        if (list == null) return null;
        for (File child : list) {
            // The name must match exactly, and a directory with this name is not accepted because
            // of the isFile check.
            if (child.isFile() && child.getName().equals("native_settings.ini")) return child;
        }
        // The limit is checked after the files are scanned, so a directory at depth 4 is still
        // searched for the file but not descended into. Starting from a root at depth 0, this
        // covers five directory levels in all.
        if (depth >= 4) return null;
        // A second pass over the same listing ensures that a match deeper down never beats one in
        // this directory.
        for (File child : list) {
            if (child.isDirectory()) {
                // Each subdirectory is searched one level deeper, which keeps the recursion
                // bounded by the check above.
                File found = find(child, depth + 1);
                // The first non-null result is returned at once, and the remaining siblings are
                // not visited.
                if (found != null) return found;
            }
        }
        // Reached when neither this directory nor any subdirectory within the depth limit holds
        // the file.
        return null;
    }

    /**
     * Returns the text for the current column. The argument is a key from the first column of
     * TABLE, and the result comes from the rest of that row, so even in English the result can
     * differ from the key: with col 0, t("Fechar") returns "Close". Strings that are not in MAP
     * come back unchanged, so unknown or dynamic text is shown as given. Because HashMap accepts a
     * null key, a null argument also comes back as null.
     */
    static String t(String english) {
        // The lookup is exact: case, accents, punctuation, trailing spaces and leading newlines
        // must all match the key. For example, "Close " with a trailing space finds no row.
        String[] row = MAP.get(english);
        // The length check means a row with fewer values than col + 1 falls back to the key
        // instead of throwing ArrayIndexOutOfBoundsException.
        if (row != null && col < row.length) return row[col];
        // Used both for strings without a row and for rows too short for the current column.
        return english;
    }

    // Key -> {en, de, fr, es, it, pt, pl, ru}.
    private static final String[][] TABLE = {
{"Close","Close","Schließen","Fermer","Cerrar","Chiudi","Fechar","Zamknij","Закрыть"},
{"Choose the folder with the extracted game (default.xex).","Choose the folder with the extracted game (default.xex).","Wähle den Ordner mit dem entpackten Spiel (default.xex).","Choisissez le dossier du jeu extrait (default.xex).","Elige la carpeta con el juego extraído (default.xex).","Scegli la cartella con il gioco estratto (default.xex).","Escolha a pasta com o jogo extraído (default.xex).","Wybierz folder z rozpakowaną grą (default.xex).","Выберите папку с распакованной игрой (default.xex)."},
{"Import game data","Import game data","Spieldaten importieren","Importer les données du jeu","Importar datos del juego","Importa i dati del gioco","Importar dados do jogo","Importuj dane gry","Импорт данных игры"},
{"Android nao conseguiu abrir o seletor de pastas.","Android could not open the folder picker.","Android konnte die Ordnerauswahl nicht öffnen.","Android n'a pas pu ouvrir le sélecteur de dossiers.","Android no pudo abrir el selector de carpetas.","Android non è riuscito ad aprire il selettore di cartelle.","O Android não conseguiu abrir o seletor de pastas.","Android nie mógł otworzyć wyboru folderu.","Android не смог открыть выбор папки."},
{"Instalar Legends Recomp","Install Legends Recomp","Legends Recomp installieren","Installer Legends Recomp","Instalar Legends Recomp","Installa Legends Recomp","Instalar Legends Recomp","Zainstaluj Legends Recomp","Установка Legends Recomp"},
{"Copiar para a memoria interna","Copy to internal storage","In internen Speicher kopieren","Copier dans la mémoire interne","Copiar a la memoria interna","Copia nella memoria interna","Copiar para a memória interna","Kopiuj do pamięci wewnętrznej","Копировать во внутреннюю память"},
{"Usar pasta onde o jogo ja esta","Use the folder where the game already is","Ordner verwenden, in dem das Spiel liegt","Utiliser le dossier où se trouve le jeu","Usar la carpeta donde ya está el juego","Usa la cartella dove si trova il gioco","Usar a pasta onde o jogo já está","Użyj folderu, w którym jest gra","Использовать папку с игрой"},
{"Ative acesso a todos os arquivos e volte para selecionar a pasta.","Allow access to all files and come back to pick the folder.","Erlaube den Zugriff auf alle Dateien und kehre zurück, um den Ordner zu wählen.","Autorisez l'accès à tous les fichiers puis revenez choisir le dossier.","Activa el acceso a todos los archivos y vuelve para elegir la carpeta.","Consenti l'accesso a tutti i file e torna per scegliere la cartella.","Ative o acesso a todos os arquivos e volte para selecionar a pasta.","Zezwól na dostęp do wszystkich plików i wróć, aby wybrać folder.","Разрешите доступ ко всем файлам и вернитесь, чтобы выбрать папку."},
{"IMPORTANDO JOGO","IMPORTING GAME","SPIEL WIRD IMPORTIERT","IMPORTATION DU JEU","IMPORTANDO JUEGO","IMPORTAZIONE GIOCO","IMPORTANDO JOGO","IMPORTOWANIE GRY","ИМПОРТ ИГРЫ"},
{"Preparando copia dos arquivos...","Preparing to copy the files...","Kopieren der Dateien wird vorbereitet...","Préparation de la copie des fichiers...","Preparando la copia de archivos...","Preparazione della copia dei file...","Preparando a cópia dos arquivos...","Przygotowanie kopiowania plików...","Подготовка копирования файлов..."},
{"A pasta selecionada nao contem default.xex.","The selected folder does not contain default.xex.","Der gewählte Ordner enthält keine default.xex.","Le dossier choisi ne contient pas default.xex.","La carpeta elegida no contiene default.xex.","La cartella scelta non contiene default.xex.","A pasta selecionada não contém default.xex.","Wybrany folder nie zawiera default.xex.","В выбранной папке нет default.xex."},
{"A copia terminou, mas default.xex nao foi encontrado.","The copy finished, but default.xex was not found.","Das Kopieren ist abgeschlossen, aber default.xex wurde nicht gefunden.","La copie est terminée, mais default.xex est introuvable.","La copia terminó, pero no se encontró default.xex.","La copia è terminata, ma default.xex non è stato trovato.","A cópia terminou, mas default.xex não foi encontrado.","Kopiowanie zakończone, ale nie znaleziono default.xex.","Копирование завершено, но default.xex не найден."},
{"Game data imported.","Game data imported.","Spieldaten importiert.","Données du jeu importées.","Datos del juego importados.","Dati del gioco importati.","Dados do jogo importados.","Dane gry zaimportowane.","Данные игры импортированы."},
{"Importacao parou: ","Import stopped: ","Import abgebrochen: ","Importation arrêtée : ","La importación se detuvo: ","Importazione interrotta: ","A importação parou: ","Import zatrzymany: ","Импорт остановлен: "},
{"Essa pasta foi aceita pelo seletor, mas o Android nao liberou caminho direto para o runtime nativo. Use a opcao de copiar para a memoria interna.","The picker accepted this folder, but Android did not give the native runtime a direct path to it. Use the copy to internal storage option.","Die Auswahl wurde akzeptiert, aber Android gibt der nativen Laufzeit keinen direkten Pfad. Nutze die Option „In internen Speicher kopieren“.","Le sélecteur a accepté ce dossier, mais Android n'a pas donné de chemin direct au runtime natif. Utilisez l'option de copie dans la mémoire interne.","El selector aceptó esta carpeta, pero Android no dio una ruta directa al runtime nativo. Usa la opción de copiar a la memoria interna.","Il selettore ha accettato la cartella, ma Android non ha fornito un percorso diretto al runtime nativo. Usa l'opzione di copia nella memoria interna.","Essa pasta foi aceita pelo seletor, mas o Android não liberou caminho direto para o runtime nativo. Use a opção de copiar para a memória interna.","Wybór zaakceptował folder, ale Android nie udostępnił bezpośredniej ścieżki. Użyj opcji kopiowania do pamięci wewnętrznej.","Папка принята, но Android не дал нативному коду прямой путь. Используйте копирование во внутреннюю память."},
{"Pasta externa configurada.","External folder set.","Externer Ordner festgelegt.","Dossier externe configuré.","Carpeta externa configurada.","Cartella esterna configurata.","Pasta externa configurada.","Ustawiono folder zewnętrzny.","Внешняя папка задана."},
{"Nao foi possivel usar essa pasta diretamente: ","Could not use this folder directly: ","Der Ordner kann nicht direkt verwendet werden: ","Impossible d'utiliser ce dossier directement : ","No se pudo usar esa carpeta directamente: ","Impossibile usare direttamente questa cartella: ","Não foi possível usar essa pasta diretamente: ","Nie można użyć tego folderu bezpośrednio: ","Не удалось использовать эту папку напрямую: "},
{"Liberar espaco?","Free up space?","Speicher freigeben?","Libérer de l'espace ?","¿Liberar espacio?","Liberare spazio?","Liberar espaço?","Zwolnić miejsce?","Освободить место?"},
{"A copia terminou. Quer apagar a pasta original usada na importacao?","The copy finished. Delete the original folder used for the import?","Das Kopieren ist abgeschlossen. Ursprünglichen Ordner löschen?","La copie est terminée. Supprimer le dossier d'origine ?","La copia terminó. ¿Borrar la carpeta original usada en la importación?","La copia è terminata. Eliminare la cartella originale?","A cópia terminou. Quer apagar a pasta original usada na importação?","Kopiowanie zakończone. Usunąć oryginalny folder?","Копирование завершено. Удалить исходную папку?"},
{"Apagar pasta original","Delete original folder","Originalordner löschen","Supprimer le dossier d'origine","Borrar carpeta original","Elimina cartella originale","Apagar pasta original","Usuń oryginalny folder","Удалить исходную папку"},
{"LIMPANDO ORIGEM","CLEANING SOURCE","QUELLE WIRD GELÖSCHT","NETTOYAGE DE LA SOURCE","LIMPIANDO ORIGEN","PULIZIA ORIGINE","LIMPANDO ORIGEM","CZYSZCZENIE ŹRÓDŁA","ОЧИСТКА ИСТОЧНИКА"},
{"Removendo ","Removing ","Entferne ","Suppression de ","Eliminando ","Rimozione di ","Removendo ","Usuwanie ","Удаление "},
{"Pasta original apagada.","Original folder deleted.","Originalordner gelöscht.","Dossier d'origine supprimé.","Carpeta original borrada.","Cartella originale eliminata.","Pasta original apagada.","Oryginalny folder usunięty.","Исходная папка удалена."},
{"Nao foi possivel apagar a origem: ","Could not delete the source: ","Die Quelle konnte nicht gelöscht werden: ","Impossible de supprimer la source : ","No se pudo borrar el origen: ","Impossibile eliminare l'origine: ","Não foi possível apagar a origem: ","Nie można usunąć źródła: ","Не удалось удалить источник: "},
{"Manter pasta original","Keep original folder","Originalordner behalten","Garder le dossier d'origine","Conservar carpeta original","Mantieni cartella originale","Manter pasta original","Zachowaj oryginalny folder","Оставить исходную папку"},
{"Android nao permitiu listar uma pasta selecionada.","Android did not allow listing a selected folder.","Android erlaubte das Auflisten eines gewählten Ordners nicht.","Android n'a pas permis de lister un dossier choisi.","Android no permitió listar una carpeta seleccionada.","Android non ha permesso di elencare una cartella selezionata.","O Android não permitiu listar uma pasta selecionada.","Android nie pozwolił wyświetlić wybranego folderu.","Android не разрешил просмотреть выбранную папку."},
{"Android nao conseguiu abrir um arquivo selecionado.","Android could not open a selected file.","Android konnte eine gewählte Datei nicht öffnen.","Android n'a pas pu ouvrir un fichier choisi.","Android no pudo abrir un archivo seleccionado.","Android non è riuscito ad aprire un file selezionato.","O Android não conseguiu abrir um arquivo selecionado.","Android nie mógł otworzyć wybranego pliku.","Android не смог открыть выбранный файл."},
{"Android nao permitiu ler a pasta selecionada.","Android did not allow reading the selected folder.","Android erlaubte das Lesen des gewählten Ordners nicht.","Android n'a pas permis de lire le dossier choisi.","Android no permitió leer la carpeta seleccionada.","Android non ha permesso di leggere la cartella selezionata.","O Android não permitiu ler a pasta selecionada.","Android nie pozwolił odczytać wybranego folderu.","Android не разрешил читать выбранную папку."},
{"Copiados: ","Copied: ","Kopiert: ","Copié : ","Copiado: ","Copiati: ","Copiados: ","Skopiowano: ","Скопировано: "},
{"\nArquivos: ","\nFiles: ","\nDateien: ","\nFichiers : ","\nArchivos: ","\nFile: ","\nArquivos: ","\nPliki: ","\nФайлы: "},
{"Driver GPU: custom ativo","GPU driver: custom active","GPU-Treiber: benutzerdefiniert aktiv","Pilote GPU : personnalisé actif","Driver GPU: personalizado activo","Driver GPU: personalizzato attivo","Driver GPU: custom ativo","Sterownik GPU: własny aktywny","Драйвер GPU: свой активен"},
{"Driver GPU: sistema","GPU driver: system","GPU-Treiber: System","Pilote GPU : système","Driver GPU: del sistema","Driver GPU: di sistema","Driver GPU: sistema","Sterownik GPU: systemowy","Драйвер GPU: системный"},
{"Driver GPU: custom ativo (","GPU driver: custom active (","GPU-Treiber: benutzerdefiniert aktiv (","Pilote GPU : personnalisé actif (","Driver GPU: personalizado activo (","Driver GPU: personalizzato attivo (","Driver GPU: custom ativo (","Sterownik GPU: własny aktywny (","Драйвер GPU: свой активен ("},
{"Driver GPU","GPU driver","GPU-Treiber","Pilote GPU","Driver GPU","Driver GPU","Driver GPU","Sterownik GPU","Драйвер GPU"},
{"Este dispositivo nao parece usar Snapdragon / Adreno. Driver customizado nao sera ativado.","This device does not seem to use Snapdragon / Adreno. The custom driver will not be enabled.","Dieses Gerät scheint kein Snapdragon / Adreno zu nutzen. Der eigene Treiber wird nicht aktiviert.","Cet appareil ne semble pas utiliser Snapdragon / Adreno. Le pilote personnalisé ne sera pas activé.","Este dispositivo no parece usar Snapdragon / Adreno. El driver personalizado no se activará.","Questo dispositivo non sembra usare Snapdragon / Adreno. Il driver personalizzato non sarà attivato.","Este dispositivo não parece usar Snapdragon / Adreno. O driver customizado não será ativado.","To urządzenie nie wygląda na Snapdragon / Adreno. Własny sterownik nie zostanie włączony.","Устройство, похоже, не на Snapdragon / Adreno. Свой драйвер не будет включён."},
{"Driver do sistema","System driver","Systemtreiber","Pilote système","Driver del sistema","Driver di sistema","Driver do sistema","Sterownik systemowy","Системный драйвер"},
{"Selecionado: ","Selected: ","Ausgewählt: ","Sélectionné : ","Seleccionado: ","Selezionato: ","Selecionado: ","Wybrany: ","Выбран: "},
{"\n\nDriver do sistema e recomendado. Use driver customizado apenas para testar desempenho ou corrigir problema especifico de Vulkan em Adreno.","\n\nThe system driver is recommended. Use a custom driver only to test performance or fix a specific Vulkan problem on Adreno.","\n\nDer Systemtreiber wird empfohlen. Nutze einen eigenen Treiber nur zum Testen der Leistung oder für ein bestimmtes Vulkan-Problem auf Adreno.","\n\nLe pilote système est recommandé. N'utilisez un pilote personnalisé que pour tester les performances ou corriger un problème Vulkan précis sur Adreno.","\n\nSe recomienda el driver del sistema. Usa un driver personalizado solo para probar rendimiento o arreglar un problema concreto de Vulkan en Adreno.","\n\nÈ consigliato il driver di sistema. Usa un driver personalizzato solo per provare le prestazioni o risolvere un problema Vulkan specifico su Adreno.","\n\nO driver do sistema é recomendado. Use driver customizado apenas para testar desempenho ou corrigir problema específico de Vulkan em Adreno.","\n\nZalecany jest sterownik systemowy. Własnego używaj tylko do testów wydajności lub naprawy konkretnego problemu Vulkan na Adreno.","\n\nРекомендуется системный драйвер. Свой используйте только для проверки производительности или исправления проблемы Vulkan на Adreno."},
{"\n\nImportado: ","\n\nImported: ","\n\nImportiert: ","\n\nImporté : ","\n\nImportado: ","\n\nImportato: ","\n\nImportado: ","\n\nZaimportowano: ","\n\nИмпортирован: "},
{"\nAutor: ","\nAuthor: ","\nAutor: ","\nAuteur : ","\nAutor: ","\nAutore: ","\nAutor: ","\nAutor: ","\nАвтор: "},
{"Fechar","Close","Schließen","Fermer","Cerrar","Chiudi","Fechar","Zamknij","Закрыть"},
{"Usar driver do sistema","Use system driver","Systemtreiber verwenden","Utiliser le pilote système","Usar driver del sistema","Usa il driver di sistema","Usar driver do sistema","Użyj sterownika systemowego","Использовать системный драйвер"},
{"  - selecionado","  - selected","  - ausgewählt","  - sélectionné","  - seleccionado","  - selezionato","  - selecionado","  - wybrany","  - выбран"},
{"Driver do sistema selecionado para a proxima abertura.","System driver selected for the next start.","Systemtreiber für den nächsten Start gewählt.","Pilote système sélectionné pour le prochain lancement.","Driver del sistema seleccionado para el próximo inicio.","Driver di sistema selezionato per il prossimo avvio.","Driver do sistema selecionado para a próxima abertura.","Wybrano sterownik systemowy przy następnym uruchomieniu.","Системный драйвер выбран для следующего запуска."},
{"Usar driver importado","Use imported driver","Importierten Treiber verwenden","Utiliser le pilote importé","Usar driver importado","Usa il driver importato","Usar driver importado","Użyj zaimportowanego sterownika","Использовать импортированный драйвер"},
{"Importar ZIP / ADPKG","Import ZIP / ADPKG","ZIP / ADPKG importieren","Importer ZIP / ADPKG","Importar ZIP / ADPKG","Importa ZIP / ADPKG","Importar ZIP / ADPKG","Importuj ZIP / ADPKG","Импорт ZIP / ADPKG"},
{"Importar outro ZIP / ADPKG","Import another ZIP / ADPKG","Weiteres ZIP / ADPKG importieren","Importer un autre ZIP / ADPKG","Importar otro ZIP / ADPKG","Importa un altro ZIP / ADPKG","Importar outro ZIP / ADPKG","Importuj inny ZIP / ADPKG","Импорт другого ZIP / ADPKG"},
{"Remover driver importado","Remove imported driver","Importierten Treiber entfernen","Supprimer le pilote importé","Quitar driver importado","Rimuovi il driver importato","Remover driver importado","Usuń zaimportowany sterownik","Удалить импортированный драйвер"},
{"Ativar driver customizado?","Enable custom driver?","Eigenen Treiber aktivieren?","Activer le pilote personnalisé ?","¿Activar el driver personalizado?","Attivare il driver personalizzato?","Ativar driver customizado?","Włączyć własny sterownik?","Включить свой драйвер?"},
{" sera usado apenas dentro do Legends Recomp. Ele pode melhorar, piorar, causar tela preta ou crash. Voce pode voltar aqui e selecionar o driver do sistema."," will only be used inside Legends Recomp. It may improve things, make them worse, or cause a black screen or crash. You can come back here and select the system driver."," wird nur in Legends Recomp verwendet. Er kann die Leistung verbessern, verschlechtern, einen schwarzen Bildschirm oder Absturz verursachen. Du kannst hier jederzeit wieder den Systemtreiber wählen."," ne sera utilisé que dans Legends Recomp. Il peut améliorer ou dégrader les choses, causer un écran noir ou un plantage. Vous pouvez revenir ici choisir le pilote système."," solo se usará dentro de Legends Recomp. Puede mejorar, empeorar o causar pantalla negra o cierre. Puedes volver aquí y elegir el driver del sistema."," sarà usato solo in Legends Recomp. Può migliorare, peggiorare o causare schermo nero o crash. Puoi tornare qui e scegliere il driver di sistema."," será usado apenas dentro do Legends Recomp. Ele pode melhorar, piorar, causar tela preta ou crash. Você pode voltar aqui e selecionar o driver do sistema."," będzie używany tylko w Legends Recomp. Może poprawić lub pogorszyć działanie, spowodować czarny ekran lub awarię. Możesz wrócić tu i wybrać sterownik systemowy."," будет использоваться только в Legends Recomp. Он может улучшить или ухудшить работу, вызвать чёрный экран или сбой. Вы можете вернуться и выбрать системный драйвер."},
{"Cancelar","Cancel","Abbrechen","Annuler","Cancelar","Annulla","Cancelar","Anuluj","Отмена"},
{"Ativar","Enable","Aktivieren","Activer","Activar","Attiva","Ativar","Włącz","Включить"},
{"Driver customizado selecionado para a proxima abertura.","Custom driver selected for the next start.","Eigener Treiber für den nächsten Start gewählt.","Pilote personnalisé sélectionné pour le prochain lancement.","Driver personalizado seleccionado para el próximo inicio.","Driver personalizzato selezionato per il prossimo avvio.","Driver customizado selecionado para a próxima abertura.","Wybrano własny sterownik przy następnym uruchomieniu.","Свой драйвер выбран для следующего запуска."},
{"Nao foi possivel ativar o driver: ","Could not enable the driver: ","Der Treiber konnte nicht aktiviert werden: ","Impossible d'activer le pilote : ","No se pudo activar el driver: ","Impossibile attivare il driver: ","Não foi possível ativar o driver: ","Nie można włączyć sterownika: ","Не удалось включить драйвер: "},
{"Android nao conseguiu abrir o seletor de arquivos.","Android could not open the file picker.","Android konnte die Dateiauswahl nicht öffnen.","Android n'a pas pu ouvrir le sélecteur de fichiers.","Android no pudo abrir el selector de archivos.","Android non è riuscito ad aprire il selettore di file.","O Android não conseguiu abrir o seletor de arquivos.","Android nie mógł otworzyć wyboru pliku.","Android не смог открыть выбор файла."},
{"IMPORTANDO DRIVER GPU","IMPORTING GPU DRIVER","GPU-TREIBER WIRD IMPORTIERT","IMPORTATION DU PILOTE GPU","IMPORTANDO DRIVER GPU","IMPORTAZIONE DRIVER GPU","IMPORTANDO DRIVER GPU","IMPORTOWANIE STEROWNIKA GPU","ИМПОРТ ДРАЙВЕРА GPU"},
{"Validando pacote selecionado...","Checking the selected package...","Gewähltes Paket wird geprüft...","Vérification du paquet choisi...","Validando el paquete seleccionado...","Verifica del pacchetto selezionato...","Validando o pacote selecionado...","Sprawdzanie wybranego pakietu...","Проверка выбранного пакета..."},
{"Android nao conseguiu abrir o pacote selecionado.","Android could not open the selected package.","Android konnte das gewählte Paket nicht öffnen.","Android n'a pas pu ouvrir le paquet choisi.","Android no pudo abrir el paquete seleccionado.","Android non è riuscito ad aprire il pacchetto selezionato.","O Android não conseguiu abrir o pacote selecionado.","Android nie mógł otworzyć wybranego pakietu.","Android не смог открыть выбранный пакет."},
{" importado. O driver do sistema continua selecionado."," imported. The system driver is still selected."," importiert. Der Systemtreiber bleibt gewählt."," importé. Le pilote système reste sélectionné."," importado. El driver del sistema sigue seleccionado."," importato. Il driver di sistema resta selezionato."," importado. O driver do sistema continua selecionado."," zaimportowany. Nadal wybrany jest sterownik systemowy."," импортирован. Системный драйвер остаётся выбранным."},
{"Nao foi possivel importar o driver: ","Could not import the driver: ","Der Treiber konnte nicht importiert werden: ","Impossible d'importer le pilote : ","No se pudo importar el driver: ","Impossibile importare il driver: ","Não foi possível importar o driver: ","Nie można zaimportować sterownika: ","Не удалось импортировать драйвер: "},
{"Remover driver customizado?","Remove custom driver?","Eigenen Treiber entfernen?","Supprimer le pilote personnalisé ?","¿Quitar el driver personalizado?","Rimuovere il driver personalizzato?","Remover driver customizado?","Usunąć własny sterownik?","Удалить свой драйвер?"},
{"Isso remove ","This removes ","Dies entfernt ","Ceci supprime ","Esto quita ","Questo rimuove ","Isso remove ","To usunie ","Это удалит "},
{" do app e volta para o driver do sistema."," from the app and goes back to the system driver."," aus der App und kehrt zum Systemtreiber zurück."," de l'application et revient au pilote système."," de la app y vuelve al driver del sistema."," dall'app e torna al driver di sistema."," do app e volta para o driver do sistema."," z aplikacji i wraca do sterownika systemowego."," из приложения и возвращает системный драйвер."},
{"Remover","Remove","Entfernen","Supprimer","Quitar","Rimuovi","Remover","Usuń","Удалить"},
{"Driver customizado removido.","Custom driver removed.","Eigener Treiber entfernt.","Pilote personnalisé supprimé.","Driver personalizado quitado.","Driver personalizzato rimosso.","Driver customizado removido.","Własny sterownik usunięty.","Свой драйвер удалён."},
{"Nao foi possivel remover o driver: ","Could not remove the driver: ","Der Treiber konnte nicht entfernt werden: ","Impossible de supprimer le pilote : ","No se pudo quitar el driver: ","Impossibile rimuovere il driver: ","Não foi possível remover o driver: ","Nie można usunąć sterownika: ","Не удалось удалить драйвер: "},
{"Trocar arquivos?","Change files?","Dateien wechseln?","Changer de fichiers ?","¿Cambiar archivos?","Cambiare i file?","Trocar arquivos?","Zmienić pliki?","Сменить файлы?"},
{"Isso remove a copia atual dentro deste app e deixa selecionar a pasta do jogo novamente. A pasta original nao sera alterada.","This removes the current copy inside this app and lets you pick the game folder again. The original folder is not changed.","Dies entfernt die aktuelle Kopie in dieser App und lässt dich den Spielordner neu wählen. Der Originalordner bleibt unverändert.","Ceci supprime la copie actuelle dans l'application et permet de rechoisir le dossier du jeu. Le dossier d'origine n'est pas modifié.","Esto quita la copia actual dentro de la app y permite elegir de nuevo la carpeta del juego. La carpeta original no se modifica.","Questo rimuove la copia attuale nell'app e permette di scegliere di nuovo la cartella del gioco. La cartella originale non viene modificata.","Isso remove a cópia atual dentro deste app e deixa selecionar a pasta do jogo novamente. A pasta original não será alterada.","To usunie bieżącą kopię w aplikacji i pozwoli ponownie wybrać folder gry. Oryginalny folder nie zostanie zmieniony.","Это удалит текущую копию в приложении и позволит снова выбрать папку игры. Исходная папка не изменится."},
{"Continuar","Continue","Fortfahren","Continuer","Continuar","Continua","Continuar","Kontynuuj","Продолжить"},
{"LIMPANDO","CLEANING","WIRD GELÖSCHT","NETTOYAGE","LIMPIANDO","PULIZIA","LIMPANDO","CZYSZCZENIE","ОЧИСТКА"},
{"Removendo a copia interna...","Removing the internal copy...","Interne Kopie wird entfernt...","Suppression de la copie interne...","Eliminando la copia interna...","Rimozione della copia interna...","Removendo a cópia interna...","Usuwanie kopii wewnętrznej...","Удаление внутренней копии..."},
{"Limpeza parou: ","Cleanup stopped: ","Löschen abgebrochen: ","Nettoyage arrêté : ","La limpieza se detuvo: ","Pulizia interrotta: ","A limpeza parou: ","Czyszczenie zatrzymane: ","Очистка остановлена: "},
{"Este build requer Android ARM64.","This build requires Android ARM64.","Dieser Build benötigt Android ARM64.","Cette version nécessite Android ARM64.","Esta versión requiere Android ARM64.","Questa build richiede Android ARM64.","Este build requer Android ARM64.","Ta wersja wymaga Androida ARM64.","Для этой сборки нужен Android ARM64."},
{"Este build requer Android 13 ou mais novo.","This build requires Android 13 or newer.","Dieser Build benötigt Android 13 oder neuer.","Cette version nécessite Android 13 ou plus récent.","Esta versión requiere Android 13 o superior.","Questa build richiede Android 13 o successivo.","Este build requer Android 13 ou mais novo.","Ta wersja wymaga Androida 13 lub nowszego.","Для этой сборки нужен Android 13 или новее."},
{"Este dispositivo nao reporta suporte Vulkan suficiente.","This device does not report enough Vulkan support.","Dieses Gerät meldet keine ausreichende Vulkan-Unterstützung.","Cet appareil ne signale pas un support Vulkan suffisant.","Este dispositivo no informa suficiente soporte de Vulkan.","Questo dispositivo non segnala un supporto Vulkan sufficiente.","Este dispositivo não reporta suporte Vulkan suficiente.","To urządzenie nie zgłasza wystarczającej obsługi Vulkan.","Устройство не сообщает о достаточной поддержке Vulkan."},
{"Configuracao precisa de atencao","Setup needs attention","Einrichtung braucht Aufmerksamkeit","La configuration demande votre attention","La configuración necesita atención","La configurazione richiede attenzione","Configuração precisa de atenção","Konfiguracja wymaga uwagi","Настройка требует внимания"},
{"\n\nA pasta original nao foi alterada.","\n\nThe original folder was not changed.","\n\nDer Originalordner wurde nicht verändert.","\n\nLe dossier d'origine n'a pas été modifié.","\n\nLa carpeta original no se modificó.","\n\nLa cartella originale non è stata modificata.","\n\nA pasta original não foi alterada.","\n\nOryginalny folder nie został zmieniony.","\n\nИсходная папка не изменена."},
{"Nenhum log de configuracao foi escrito ainda.","No setup log has been written yet.","Es wurde noch kein Einrichtungsprotokoll geschrieben.","Aucun journal de configuration n'a encore été écrit.","Aún no se ha escrito ningún registro de configuración.","Nessun log di configurazione è stato ancora scritto.","Nenhum log de configuração foi escrito ainda.","Nie zapisano jeszcze dziennika konfiguracji.","Журнал настройки ещё не записан."},
{"Log de configuracao","Setup log","Einrichtungsprotokoll","Journal de configuration","Registro de configuración","Log di configurazione","Log de configuração","Dziennik konfiguracji","Журнал настройки"},
{"Nao foi possivel remover ","Could not remove ","Konnte nicht entfernt werden: ","Impossible de supprimer ","No se pudo quitar ","Impossibile rimuovere ","Não foi possível remover ","Nie można usunąć ","Не удалось удалить "},
    };

    /**
     * Filled once from TABLE when the class loads. After that, t only reads it.
     */
    private static final Map<String, String[]> MAP = new HashMap<>();
    static {
        // Runs after TABLE is assigned because static initializers run in textual order, so moving
        // this block above TABLE would iterate a null array. Each stored array drops the key, so
        // its index 0 is English and lines up with col: a nine-entry row becomes eight values. If
        // a key appeared twice, put would keep only the later row.
        for (String[] r : TABLE) MAP.put(r[0], Arrays.copyOfRange(r, 1, r.length));
    }
}
