/*
 * Supplies a file-based read, write and isEnabled to InfoProvider, keeping the whole data string
 * in one file under the app's files directory. read gives null when the file is missing or cannot
 * be read. write replaces the file's whole content, because FileOutputStream opens it without
 * append.
 */
package com.f.info.provider;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps informations in a file of the app's files directory.
 */
public class NetworkInfoProvider extends InfoProvider {

    private static final String FILE_NAME = "network_info.dat";

    public NetworkInfoProvider(Context context) {
        // Held by the InfoManager singleton: keep the application context only.
        super(context.getApplicationContext());
    }

    private File getFile() {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    @Override
    protected String read() {
        File file = getFile();
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded only once, at the end, so a UTF-8 character split across two
            // 1024-byte reads stays intact.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void write(String data) {
        try (OutputStream out = new FileOutputStream(getFile())) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The file could not be written: the other providers still hold the data.
        }
    }

    @Override
    protected boolean isEnabled() {
        File dir = context.getFilesDir();
        // Creates the files directory when it is missing; the provider counts as enabled only when
        // the directory then exists and can be written.
        return dir != null && (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
    }
}
