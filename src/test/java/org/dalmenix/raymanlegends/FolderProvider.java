package org.dalmenix.raymanlegends;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Test helper: a file-backed provider of document and tree URIs, as a folder or file picker hands
 * them out. Its ids are "primary:path", the path under the external storage directory, as the
 * system's own storage provider names them. (Robolectric queries providers in the form that
 * DocumentsProvider refuses, so this one answers the document URIs itself.)
 */
public class FolderProvider extends ContentProvider {
    static final String AUTHORITY = "org.dalmenix.raymanlegends.test.documents";

    static void register() {
        Robolectric.setupContentProvider(FolderProvider.class, AUTHORITY);
    }

    /** The folder or file at path under the external storage directory. */
    static File file(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static Uri tree(String path) {
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, "primary:" + path);
    }

    static Uri document(String path) {
        return DocumentsContract.buildDocumentUri(AUTHORITY, "primary:" + path);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** One row for a document URI; a row a child for a children URI. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String id = DocumentsContract.getDocumentId(uri);
        MatrixCursor cursor = new MatrixCursor(projection);
        if (!"children".equals(uri.getLastPathSegment())) {
            row(cursor, id);
        } else {
            for (String name : fileOf(id).list()) row(cursor, id + "/" + name);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(fileOf(DocumentsContract.getDocumentId(uri)),
                ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    private static File fileOf(String documentId) {
        return file(documentId.substring("primary:".length()));
    }

    private static void row(MatrixCursor cursor, String documentId) {
        File file = fileOf(documentId);
        cursor.newRow()
                .add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_MIME_TYPE,
                        file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
    }
}
