/*
 * Uploads one file to a URL as a multipart/form-data POST over HttpURLConnection and reports
 * whether the server accepted it. The body holds a single part named "crash_anr" carrying the
 * file's name and bytes, wrapped in the opening and closing boundary lines. Success is judged only
 * by the first line of the response being exactly "0"; any exception along the way, including a
 * failed connection or unreadable file, yields false. The streams are closed in the finally block,
 * and errors while closing are ignored.
 */
package com.zenlanor.clock.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class CrashReporter {
    public static boolean uploadCrashFile(String url, File f) {
        HttpURLConnection conn = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;
        FileInputStream fis = null;
        boolean ret = true;
        String prefixString = "***";
        String SPLIT_STRING = "boundary";
        String HYPEN_STRING = "--";
        String NEWLINE_STRING = "\r\n";
        String suffixString = "-security***";
        String contentTypeString = "multipart/form-data;boundary=";

        // Gives "***boundary-security***", so the header reads
        // "multipart/form-data;boundary=***boundary-security***"; in the body each delimiter is
        // prefixed with "--" and the last one also ends with "--".
        String boundary = prefixString + SPLIT_STRING + suffixString;
        String contentType = contentTypeString + boundary;
        int maxReadBufferSize = 1024;
        try {
            // read buffer
            byte[] buffer = new byte[maxReadBufferSize];
            int bytesRead = -1;

            URL serverURL = new URL(url);
            conn = (HttpURLConnection) serverURL.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", contentType);

            dos = new DataOutputStream(conn.getOutputStream());
            // file part
            {
                dos.writeBytes(HYPEN_STRING + boundary + NEWLINE_STRING);
                dos.writeBytes("Content-Disposition: form-data; name=\""
                        + "crash_anr" + "\"; filename=\"" + f.getName() + "\""
                        + NEWLINE_STRING);
                dos.writeBytes(NEWLINE_STRING);
                // Sends the part headers and the blank line before the file bytes are streamed.
                dos.flush();
                fis = new FileInputStream(f);
                do {
                    // Copies the file in chunks of up to 1024 bytes; read returns -1 at end of
                    // file, which ends the loop, so an empty file sends a part with no content.
                    bytesRead = fis.read(buffer, 0, maxReadBufferSize);
                    if (bytesRead > 0) {
                        dos.write(buffer, 0, bytesRead);
                    } else {
                        break;
                    }
                } while (true);
                // The CRLF after the file bytes must come before the closing delimiter, or the
                // data and the boundary would run together.
                dos.writeBytes(NEWLINE_STRING);
            }
            dos.writeBytes(HYPEN_STRING + boundary + HYPEN_STRING
                    + NEWLINE_STRING);
            dos.flush();
            // Opening the input stream completes the request and waits for the reply; for an HTTP
            // error status HttpURLConnection throws here, which the catch turns into false.
            dis = new DataInputStream(conn.getInputStream());
            // 读取返回码
            String responseCodeString = dis.readLine();
            // compareTo returning 0 means an exact match, so "0" succeeds while " 0", "00" or a
            // missing line (null) fail.
            if (responseCodeString != null
                    && responseCodeString.compareTo("0") == 0) {
                ret = true;
            } else {
                ret = false;
            }
        } catch (Exception e) {
            ret = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception e) {
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (Exception e) {
                }
            }
        }
        return ret;
    }
}
