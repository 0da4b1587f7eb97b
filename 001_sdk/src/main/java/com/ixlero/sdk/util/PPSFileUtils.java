/*
 * Reads a channel id from a bundled properties asset into PPSMobileStatus.SOURCE, and keeps an
 * encrypted cache file, data.txt, in a ppsgame directory on external storage.
 * saveCacheDataToSDCard encrypts one whole string with SimpleCrypto and replaces the file with it.
 * getCacheDataFromSDCard reads the first line back, decrypts it and parses it as a JSON map of
 * strings, and getCacheDataByKey and getPasswordByUsername are built on that read. Each storage
 * method first checks that external storage is mounted and returns nothing or null if it is not.
 * The login entry is itself a JSON map from user name to a separately encrypted password, so a
 * password is decrypted twice on its way out.
 */
package com.ixlero.sdk.util;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ixlero.sdk.services.PPSMobileStatus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.Properties;

/**
 * sd卡与assets文件的读取帮助类
 * 
 */
public class PPSFileUtils {

    /**
     * 从assets目录下读出packetid
     */
    public static boolean readChannelId(Context context) {
        // Returns true only when the asset could be opened and loaded; on an IOException it
        // returns false and SOURCE keeps its earlier value.
        InputStream in;
        try {
            in = context.getAssets().open("zConfig/pps_packetid.properties");
            Properties p = new Properties();
            p.load(in);
            // Writes into shared static state, so later readers of PPSMobileStatus.SOURCE see the
            // qudaoId property, or the default when the key is absent.
            PPSMobileStatus.SOURCE = p.getProperty("qudaoId", "pps_test");
            in.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否有外部存储设备sdcard
     * 
     * @return true | false
     */
    public static boolean verifyUnmountedSDCard() {
        // True only when the storage state equals MEDIA_MOUNTED; every cache method below stops
        // early when this is false.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        return sdCardExist;
    }

    /**
     * 加密后存储缓存数据到SD卡上
     * 
     * @param cacheData
     *            //缓存数据
     */
    public static void saveCacheDataToSDCard(Context context, String cacheData) {

        // Without mounted storage the data is dropped without any error reaching the caller.
        if (!verifyUnmountedSDCard()) {
            return;
        }

        File sdFile = Environment.getExternalStorageDirectory();
        // The directory is created here so that createNewFile below has a parent to create the
        // file in.
        sdFile = new File(sdFile.getPath() + "/ppsgame");
        if (!sdFile.exists()) {
            sdFile.mkdirs();
        }
        String cacheFileStr = sdFile.getPath() + "/data.txt";
        File cacheFile = new File(cacheFileStr);
        BufferedWriter bw = null;

        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile();
            }

            // Encryption runs before the writer is opened, so if it throws, the generic catch ends
            // the method and the file's previous content is not truncated.
            cacheData = SimpleCrypto.encrypt("CACHE_CRYPTO_KEY",
                    cacheData);

            // FileWriter without append truncates the file, so each save replaces the whole cache
            // and the file holds only the last string passed in.
            bw = new BufferedWriter(new FileWriter(cacheFile));
            bw.write(cacheData);
            bw.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 从SD卡上获取缓存的Map对象
     * 
     * @return Map<String,String>
     */
    public static Map<String, String> getCacheDataFromSDCard(Context context) {

        // Three separate cases give null: storage not mounted, directory missing, or data.txt
        // missing.
        if (!verifyUnmountedSDCard()) {
            return null;
        }

        File sdFile = Environment.getExternalStorageDirectory();
        sdFile = new File(sdFile.getPath() + "/ppsgame");

        if (!sdFile.exists()) {
            return null;
        }

        String cacheFileStr = sdFile.getPath() + "/data.txt";
        File cacheFile = new File(cacheFileStr);

        if (!cacheFile.exists()) {
            return null;
        }

        BufferedReader br = null;

        try {

            br = new BufferedReader(new InputStreamReader(new FileInputStream(
                    cacheFile)));

            // Only the first line is read, and the save method writes the cache as a single
            // string, so the whole cache is expected on that line.
            String cacheString = br.readLine();
            String decrypt = SimpleCrypto.decrypt("CACHE_CRYPTO_KEY", cacheString);
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            Map<String, String> cacheMap = gson.fromJson(decrypt,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            return cacheMap;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached after any exception in reading, decrypting or parsing, so a damaged or empty
        // cache file reads the same as no cache.
        return null;
    }

    /**
     * 从sd卡上读出对应key的cache数据
     */
    public static String getCacheDataByKey(Context context, String key) {
        // Each lookup rereads and decrypts the whole file; nothing is kept in memory between
        // calls.
        Map<String, String> map = getCacheDataFromSDCard(context);
        if (map != null && map.containsKey(key)) {
            return map.get(key);
        }
        return null;
    }

    /**
     * 根据用户名从sd卡上读出对应的密码
     */
    public static String getPasswordByUsername(Context context,
            String username) {
        // Null and empty user names give an empty string rather than null, which matches the
        // not-found result at the end.
        if (username == null || "".equals(username)) {
            return "";
        }
        // The AllLoginUser value is itself JSON mapping each user name to its own encrypted
        // password.
        String allData = getCacheDataByKey(context,
                "AllLoginUser");
        if (allData != null && allData.trim().length() > 0) {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.excludeFieldsWithoutExposeAnnotation();
            Gson gson = gsonBuilder.create();
            Map<String, String> allDataMap = gson.fromJson(allData,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
            if (allDataMap.containsKey(username)) {

                // The stored value is kept as the fallback, so when decryption throws, the
                // still-encrypted string is what gets returned.
                String password = allDataMap.get(username);
                try {
                    password = SimpleCrypto.decrypt(
                            "CACHE_CRYPTO_KEY",
                            allDataMap.get(username));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return password;
            }
        }
        return "";
    }
}
