/*
 * Handles file chores: writing a Bitmap as PNG into an external-storage cache folder on a
 * background thread, recursive deletion, folder size summing and formatting, and MD5 hashing of
 * files. writeBitmap posts its work to the file thread handler and reports the outcome through
 * OnWrittenListener. The delete methods route through delete(File), which picks deleteSingleFile
 * or the recursive deleteDirectory. Errors in writeBitmap, getFolderSize and getFileMD5 are caught
 * and reported as null or a partial value.
 */
package com.pelvavo.ishow.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.pelvavo.ishow.common.ThreadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileUtil {

    /**
     * Returns at once; the write and the listener call happen later on the file thread. The
     * listener gets the full path on success, or null on any exception. On success it is called
     * before the stream is closed in finally. The result of mkdirs is not checked, so a missing
     * folder shows up as a failed open.
     */
    public static void writeBitmap(final String fname, final Bitmap bitmap, final OnWrittenListener listener) {
        ThreadManager.getFileThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                FileOutputStream b = null;
                String path = Environment.getExternalStorageDirectory() + "/" + ".binshuicache/.nomedia/cover/";
                File file = new File(path);
                String filepath = "";
                try {
                    file.mkdirs();
                    filepath = path + fname;
                    String fileName = path + fname;
                    b = new FileOutputStream(fileName);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);// 把数据写入文件
                    b.flush();
                    if (listener != null) {
                        listener.onWritten(filepath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (b != null) {
                        try {
                            b.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        // already closed, skip the close in finally
                        b = null;
                    }
                    if (listener != null) {
                        listener.onWritten(null);
                    }
                    return;
                } finally {
                    if (b != null) {
                        try {
                            b.close();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

        });
    }


    /**
     * 删除文件或目录（含目录下的文件）
     *
     * @param sPath 被删除文件或目录的路径
     * @return 删除成功返回true，否则返回false
     */
    public static boolean delete(String sPath) {
        return delete(new File(sPath));
    }

    /**
     * Returns false for a missing path, otherwise the result of deleting the single file or the
     * whole tree.
     */
    public static boolean delete(File file) {
        boolean flag = false;
        //如果文件不存在
        if (!file.exists()) {
            return flag;
        } else {
            if (file.isFile()) {
                //如果是文件，则调用删除文件函数
                flag = deleteSingleFile(file);
            } else {
                //如果是目录，则调用删除目录函数
                flag = deleteDirectory(file);
            }
        }
        return flag;
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        return deleteSingleFile(new File(filePath));
    }

    /**
     * 删除单个文件
     *
     * @param file 被删除文件对象
     * @return 单个文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(File file) {
        if (file.exists() && file.isFile()) {
            //如果文件存在则删除并返回删除结果
            return file.delete();
        }
        return false;
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param sPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String sPath) {
        //如果sPath不以文件分隔符结尾，自动添加文件分隔符
        if (!sPath.endsWith(File.separator)) {
            sPath = sPath + File.separator;
        }
        File dirFile = new File(sPath);
        return deleteDirectory(dirFile);
    }

    /**
     * 删除目录（文件夹）以及目录下的文件
     *
     * @param dirFile 被删除目录的File文件对象
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(File dirFile) {
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            //删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前空目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /*取得文件夹大小*/
    public static long getFolderSize(File file) {

        long size = 0;
        try {
            File[] fileList = file.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size = size + getFolderSize(fileList[i]);

                } else {
                    size = size + fileList[i].length();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }



    /*转换文件大小*/
    public static String getFormatSize(double fileS) {
        double kiloByte = fileS / 1024;
        if (kiloByte < 1) {
            return fileS + "Byte";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(kiloByte));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString() + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(megaByte));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString() + "MB";
        }
        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal bd = new BigDecimal(Double.toString(gigaByte));
            bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
            return bd.toPlainString() + "GB";
        }
        BigDecimal bd = new BigDecimal(teraBytes);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.toPlainString() + "TB";
    }

    /**
     * Returns null when the path does not exist; otherwise the File overload decides.
     */
    public static String getFileMD5(String path){
        File file = new File(path);
        if(file.exists()){
            return getFileMD5(file);
        }else{
            return null;
        }
    }
    /**
     * Returns null for non-files or read errors. The digest is read as an unsigned BigInteger and
     * formatted with %032x, so leading zero bytes are kept and the result is always 32 lowercase
     * hex characters.
     */
    public static String getFileMD5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return null;
        }
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Called on the file thread, not the caller's, with the written path or null on failure.
     */
    public interface OnWrittenListener{
        void onWritten(String filepath);
    }
}
