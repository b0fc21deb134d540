/*
 * Loads assets/config.properties once into a shared static Properties object, using double-checked
 * locking on isLoadProps; get then reads keys from it.
 */
package com.talvovan.superocr.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/*
* 文件描述：在assets目录下新建config.properties，进行读取
* */
public class PropertyConfig {

    private static Object lock = new Object();
    private static Properties properties = new Properties();
    /**
     * Set only after a successful load, so a failed open or read leaves it false and the next init
     * call tries again.
     */
    private static boolean isLoadProps = false;

    public static void init(Context mContext) {
        if (!isLoadProps) {
            synchronized (lock) {
                if (!isLoadProps) {
                    try (InputStream in = mContext.getAssets().open("config.properties")) {
                        properties.load(in);
                        isLoadProps = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static String get(String key) {
        // Returns null for a missing key, or for any key before init has succeeded.
        return properties.getProperty(key);
    }
}
