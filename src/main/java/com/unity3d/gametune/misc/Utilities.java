/*
 * Byte, file and hash helpers. The reading methods throw IOException to the caller, while Sha256
 * and writeFile log their failures and return null or false instead.
 */
package com.unity3d.gametune.misc;

import com.unity3d.gametune.log.DeviceLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utilities {

    public static byte[] readFileBytes(File file) throws IOException {
        // try-with-resources closes the stream even when reading throws.
        try (InputStream input = new FileInputStream(file)) {
            return readStreamBytes(input);
        }
    }

    public static byte[] readStreamBytes(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // read may return fewer bytes than the buffer holds, so the loop stops only at end of
        // stream; for example, 10000 bytes may arrive as 4096, 4096 and 1808, or in smaller
        // pieces.
        while ((read = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toByteArray();
    }

    /**
     * @return the lower-case hex SHA-256 of the string's UTF-8 bytes, or null for null
     */
    public static String Sha256(String input) {
        if (input == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte's unsigned value in two digits, for example -1 as ff, so the
                // result always has 64 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            DeviceLog.exception("SHA-256 failed", e);
            return null;
        }
    }

    public static boolean writeFile(File file, String content) {
        // FileOutputStream truncates an existing file, so the new content replaces the old.
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            DeviceLog.exception("Could not write " + file, e);
            return false;
        }
    }
}
