/*
 * Unpacks an offline zip from the app's assets into the cache directory, using the same file names
 * the disk cache looks up. load opens the asset stream and passes it to extractZip. extractZip
 * writes each file entry to a temporary directory while computing its MD5. It then renames the
 * file to Md5(urlPrefix + separator + entry path) followed by the hex content MD5. Any exception
 * makes load return false, and the asset stream is closed either way.
 */
package com.brinevik.mobile.h5core.h5cache;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheFileTool;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;
import com.brinevik.mobile.security.codec.HexUtil;
import com.brinevik.mobile.security.codec.Md5Util;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 离线包解压类
 */
public class H5CacheOfflineLoader {

    private String tempDir;     //临时目录
    private String urlPrefix;   //url 前缀

    /**
     * 构造函数
     * @param cacheDir  缓存根目录
     * @param urlPrefix 下载路径前缀
     */
    public H5CacheOfflineLoader(String cacheDir, String urlPrefix) {
        // The temporary directory sits under the cache root and is created here, because
        // extractZip writes into it without creating it.
        tempDir = cacheDir + File.separator + "h5_offline_temp";
        File tempDirF = new File(tempDir);
        if (!tempDirF.exists()) {
            tempDirF.mkdirs();
        }
        this.urlPrefix = urlPrefix;
    }

    /**
     * 解压zip到指定目录
     * @param inputStream 离线包输入流
     * @param cacheLocalDir 目标目录
     * @param cover 是否覆盖已存在的目标文件
     * @throws Exception 抛出异常
     */
    private void extractZip(InputStream inputStream, String cacheLocalDir, boolean cover) throws Exception {
        // A null stream is treated as an empty package, so load still reports success.
        if (inputStream == null) {
            return;
        }

        File tempDirF = new File(tempDir);

        //开始解压
        ZipInputStream zipInput = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zipInput.getNextEntry();
        // A 10 KB copy buffer shared by all entries.
        byte[] buffer = new byte[10 * 1024];
        int size = 0;
        while (zipEntry != null) {
            if (zipEntry.isDirectory()) {
                // 目录不创建
            } else {
               //将 zip 内路径中的目录分隔符替换为下划线
               String tempName = zipEntry.getName().replace("/", "_");
               H5CacheLog.d(H5Const.LOG_TAG, tempName);

               //解压文件
               File tempFile = new File(tempDir + File.separator + tempName);
               // With cover false, an existing temp file of the same flattened name is kept and
               // the entry skipped; load always passes true.
               if (cover || !tempFile.exists()) {
                   //MD5
                   MessageDigest md5 = MessageDigest.getInstance("MD5");
                   tempFile.createNewFile();
                   OutputStream os = H5CacheFileTool.cacheFileOutputStream(tempFile);
                   // Reads stop at the end of the current entry, so the digest covers exactly this
                   // file's bytes.
                   while ((size = zipInput.read(buffer)) > 0) {
                       md5.update(buffer, 0, size);//md5
                       os.write(buffer, 0, size);
                   }
                   os.flush();
                   os.close();

                   //生成文件名： url md5 + 文件 md5
                   String suffix = File.separator + zipEntry.getName();
                   String urlMd5 = Md5Util.encode(urlPrefix + suffix);
                   String fileMd5 = HexUtil.encode(md5.digest());
                   String fileName =  urlMd5 + fileMd5 ;
                   H5CacheLog.d(H5Const.LOG_TAG, suffix + "=" + fileMd5);
                   H5CacheLog.d(H5Const.LOG_TAG, urlPrefix + suffix);
                   //临时文件重名名为规定文件名
                   tempFile.renameTo(new File(cacheLocalDir + File.separator + fileName));

                   md5.reset();
               }
            }
            zipEntry = zipInput.getNextEntry();
        }
        zipInput.close();

        //临时目录删除
        tempDirF.delete();
    }

    /**
     * 加载缓存 (加载离线包)
     * @param context 上下文
     * @param assetsLocalFile assest 目录下的离线包路径
     * @param cacheLocalDir 解压后文件的目标目录
     * @return 是否成功
     */
    public boolean load(Context context, String assetsLocalFile, String cacheLocalDir) {

        //输入流
        InputStream inputStream = null;

        try {
            //获取assets目录下的离线包 输入流
            inputStream = H5CacheFileTool.assetsCacheFileInputStream(context, assetsLocalFile);
            //解压离线包
            extractZip(inputStream, cacheLocalDir, true);

        } catch (Exception e) {
            // Failures are logged and reported as false, so the caller keeps the old offline
            // version.
            Logs.e("Exception", e.getMessage(), e);
            return false;
        } finally {
            //关闭输入流
            SafeCloseUtils.close(inputStream);
        }

        return true;
    }

}
