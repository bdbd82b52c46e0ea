/*
 * Loads key-value pairs from a file into the caller's Properties, ignoring any failure, so a
 * missing or unreadable file leaves the object unchanged or partly filled.
 */
package com.zenlanor.clock.time;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public final class PropertiesLoader {
    
    /**
     * 加载属性文件
     */
    public static void load(Properties properties, File file) {

        FileInputStream inStream = null;
        try {
            inStream = new FileInputStream(file);
            // Properties.load(InputStream) reads the file as ISO 8859-1 text.
            properties.load(inStream);
        } catch (Exception e) {
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

}
