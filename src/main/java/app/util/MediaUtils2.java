/*
 * Writes images to storage. saveBitmap compresses a Bitmap to PNG at a given path. saveBase64Image
 * decodes a base64 string into a PNG named by the current time under DCIM/Camera, then asks the
 * media scanner to index it. Both use closeQuietly, which flushes and closes a stream while
 * ignoring IO errors.
 */
package app.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import app.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class MediaUtils2 {

    // 关闭流
    public static void closeQuietly(OutputStream fos) {
        // Does nothing for null. Flush and close are tried separately, so a failing flush still
        // lets close run.
        if (fos != null) {
            try {
                fos.flush();
            } catch (IOException ignored) {
            }
            try {
                fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    //保存Bitmap
    public static void saveBitmap(Bitmap bmp, String fileName) {
        if (bmp == null)
            return;
        File checkFile = new File(fileName);
        // An existing file is never overwritten; the method returns without writing.
        if (checkFile.exists())
            return;

        FileOutputStream fos = null;
        try {
            File file = new File(fileName);
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fos);
        }
    }

    public static boolean saveBase64Image(String base64Image) {
        // Empty input fails at once. Otherwise everything up to the first comma, such as a
        // "data:image/png;base64," prefix, is dropped. With no comma, indexOf gives -1 and the
        // whole string is kept.
        if (TextUtils.isEmpty(base64Image)) return false;
        // 截取逗号后面一段字符串
        String base64 = base64Image.substring(base64Image.indexOf(",") + 1, base64Image.length());
        if (!FileUtils.isExternalStorageMounted()) {
            return false;
        }
        String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        // The name comes from the current millisecond time, so calls made at different
        // milliseconds write different files.
        File file = new File(dir, System.currentTimeMillis() + ".png");//存放的路径
        String filename = file.toString();// 将单个文件夹名和图片名组合
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] < 0) {//调整异常数据
                bytes[i] += 256;
            }
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(filename);
            out.write(bytes);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(out);
            // The scan broadcast is sent from finally, so it goes out whether or not the write
            // succeeded.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            AppContextHolder.getContext().sendBroadcast(intent);
        }
        return true;
    }
}
