/*
 * Helpers for files on external storage. Instance methods resolve names against the storage root
 * that the constructor records, while the static methods take full paths. write2SDFromInput
 * combines the others: it creates the directory and the file, then copies a stream into the file.
 */
package com.zalletia.unifiedplatform.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 
 * @ClassName: FileUtils 
 * @Description: 文件存储工具类
 *
 */
public class FileUtils {
	
	/** SD卡根目录 **/
    private String SDPATH;
    
    public String getSDPATH() {
        return SDPATH;
    }
    
	/**
	   * 检查SD卡是否存在
	   * @return
	   */
	public static boolean isExistsSDCard(){
		// Returns true only in the MEDIA_MOUNTED state; for example, read-only media return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

    public FileUtils(Context context) {
    
    	// The trailing "/" lets names be appended directly, so "apk/a.apk" resolves to the root
    	// followed by apk/a.apk.
    	SDPATH=Environment.getExternalStorageDirectory()+"/";
        System.out.println("缓存文件路径--------->"+SDPATH);
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException
     */
    public File creatSDFile(String fileName) throws IOException {
        File file = new File(SDPATH + fileName);
        // createNewFile returns false without error if the file already exists, and it throws
        // IOException if the parent directory is missing.
        file.createNewFile();
        return file;
    }

    /**
     * 在SD卡上创建目录
     *
     * @param dirName
     */
    public File creatSDDir(String dirName) {
        File dir = new File(SDPATH + dirName);
        // mkdirs creates any missing parent directories; its result is ignored, so the File is
        // returned even when creation fails.
        dir.mkdirs();
        return dir;
    }

    /**
     * 判断SD卡上的文件夹是否存在
     *
     * @param fileName
     * @return
     */
    public boolean isFileExist(String fileName) {
        // Despite the name, this also returns true for an existing file, since exists() does not
        // tell files and directories apart.
        File file = new File(SDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个InputStream里面的数据写入到SD卡中
     */
    public File write2SDFromInput(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
        	//可以创建多级目录
            creatSDDir(path);
            file = creatSDFile(path + fileName);
            output = new FileOutputStream(file);
            // Copies in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4 * 1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the method returns null, even if a partial file was left on disk.
            file = null;
        } finally {
            try {
                // If the stream was never opened, close throws a NullPointerException, which the
                // catch below prints.
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    
    public void del(String fileName) {
        File file = new File(SDPATH + fileName);
        // The result of delete is ignored, so a missing file or a failed deletion goes unreported.
        file.delete();
    }
    
    /**
     * 根据文件的路径和文件名删除文件
     * 
     * @param path
     * @param fileName
     */
    public static boolean delByPath(String path, String fileName) {
        // Returns false both when the file does not exist and when deletion fails.
        boolean res = false;
        File file = new File(path + fileName);
        if (file.exists())
            res = file.delete();
        return res;
    }
    
    /**
     * 将字符串转换成文件(.txt)
     * @param content
     * @param path
     */
    public static void writeStringToFile(String content, String path) {
        try {
            
            File file = new File(path);
            // Deleting first means the append-mode writer below starts with an empty file, so the
            // file ends up holding only this content.
            if (file.exists())// 如果文件存在，删除文件
                file.delete();
            FileWriter fw = new FileWriter(path, true);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            // A line separator is always written after the content.
            bw.newLine();
            bw.flush();
            // The buffer has already been flushed, so closing only the FileWriter still writes all
            // the text; any IOException is silently ignored.
            fw.close();
        } catch (IOException e) {
            
        }
    }
    
    
}
