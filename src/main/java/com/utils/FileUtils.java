/*
 * Stores one text config file as UTF-8 and picks its location from the external storage state.
 * When storage is mounted, the file lives in a subdirectory of the external storage root;
 * otherwise it lives in the app's private files area under the same name. Reads and writes each
 * choose the location at the moment of the call, so a file written while storage was unmounted is
 * not read back once it mounts, and the reverse also holds. I/O errors are printed, not thrown.
 */
package com.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    private static final String USER_FILE = "haiwailocojoy.cfg";
    private static final String LJ_FILE_DIR = File.separator+"haiwai";
    public static String readUserConfig(Context context){
        try {
            FileInputStream fin;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
                String path = sdCard+LJ_FILE_DIR+"/"+USER_FILE;
                File file = new File(path);
                fin = new FileInputStream(file);
            }else{
                fin = context.openFileInput(USER_FILE);
            }
            // The whole file is read in a single call into a buffer sized from available(), and
            // then decoded as UTF-8.
            byte[] buffer = new byte[fin.available()];
            fin.read(buffer);
            fin.close();
            return new String(buffer,"utf-8");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after opening or reading threw, so callers cannot tell a missing or
        // unreadable file from an empty one.
        return "";
    }

    public static void writeUserConfig(Context context,String config){
        try {
            FileOutputStream fout;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath()+LJ_FILE_DIR;
                File dir = new File(sdCard);
                // FileOutputStream cannot create missing parent directories, so the subdirectory
                // and any missing parents are made first.
                if(!dir.exists()){
                    dir.mkdirs();
                }
                String path = sdCard+"/"+USER_FILE;
                File file = new File(path);
                fout = new FileOutputStream(file);
            }else{
                // MODE_PRIVATE replaces any earlier content of the private copy.
                fout = context.openFileOutput(USER_FILE, Context.MODE_PRIVATE);
            }
            try {
                fout.write(config.getBytes("utf-8"));
            } finally {
                fout.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the external copy, and only when storage is mounted; a copy in private storage
     * is left in place.
     */
    public static void deleteFile(Context context){
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
            String path = sdCard+LJ_FILE_DIR+"/"+USER_FILE;
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }
}
