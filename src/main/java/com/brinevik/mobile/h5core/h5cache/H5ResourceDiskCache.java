/*
 * Stores downloaded resources as files in one cache directory, each named Md5(url) followed by the
 * expected content MD5. saveResource writes to a .temp file, removes older files of the same URL,
 * and then renames the temp file into place. loadResourceFromCache rehashes the file on every read
 * and deletes it if the hash differs from the expected one. ResourceNameFilter selects the
 * finished files of one URL for that cleanup.
 */
package com.brinevik.mobile.h5core.h5cache;

import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheFileTool;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;
import com.brinevik.mobile.security.codec.Md5Util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.OutputStream;

class H5ResourceDiskCache {

    private String cacheDir;

    public H5ResourceDiskCache(String cacheDir) {
        this.cacheDir = cacheDir;
        File dir = new File(this.cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private void deleteStaleFiles(final String url) {
        // Matches every finished file of this URL, whatever its content MD5, but skips .temp
        // files, so the new download still named .temp survives.
        ResourceNameFilter staleFileFilter = new ResourceNameFilter(Md5Util.encode(url), ".temp");
        File dirHandle = new File(this.cacheDir);
        if (dirHandle.exists() && dirHandle.isDirectory()) {
            File[] filteredFiles = dirHandle.listFiles(staleFileFilter);
            // listFiles returns null on an I/O error, and then nothing is deleted.
            if (filteredFiles != null) {
                for (File currentFile : filteredFiles) {
                    currentFile.delete();
                }
            }
        }
    }

    public boolean clearCache() {
        return H5CacheFileTool.deleteDirectory(this.cacheDir);
    }

    public String getCacheDir() {
        return this.cacheDir;
    }

    public InputStream loadResourceFromCache(H5CacheResourceVo resourceInfo) {
        InputStream fileStream = null;
        if (resouceCacheFileExist(resourceInfo)) {//缓存文件已存在的情况下执行
            InputStream fileIn = null;
            //构造文件名
            String resourceFileName = Md5Util.encode(resourceInfo.getUrl()) + resourceInfo.getFileMd5();
            String localResourceFilePath = this.cacheDir + File.separator + resourceFileName;
            File localResourceFile = new File(localResourceFilePath);
            try {
                //判断已存在文件的MD5是否与文件映射表中的文件MD5值一致，不一致则删除。
                String localFileMd5 = H5CacheFileTool.cacheFileMd5(localResourceFile);
                if (!resourceInfo.getFileMd5().equals(localFileMd5)) {//不一致的情况，说明本地缓存文件可能被篡改过
                    H5CacheLog.e(H5Const.LOG_TAG, "[disk-cache] 本地缓存可能篡改，执行删除（文件链接:%s 期望MD5:%s 实际MD5:%s）",
                            resourceInfo.getUrl(),
                            resourceInfo.getFileMd5(),
                            localFileMd5
                    );
                    // Returns null after deleting, so the caller can fetch the resource again.
                    localResourceFile.delete();//删除被篡改的文件
                } else {
                    //获取文件输入流
                    fileIn = H5CacheFileTool.cacheFileInputStream(localResourceFile);
                    if (fileIn != null) {
                        fileStream = fileIn;
                    }
                }
            } catch (Exception e) {
            }
        }

        // Null for a missing, mismatched or unreadable file; a returned stream is the caller's to
        // close.
        return fileStream;
    }

    public boolean resouceCacheFileExist(H5CacheResourceVo resourceInfo) {
        String resourceFileName = Md5Util.encode(resourceInfo.getUrl()) + resourceInfo.getFileMd5();
        String localResourceFilePath = this.cacheDir + File.separator + resourceFileName;

        return new File(localResourceFilePath).exists();
    }

    /**
     * A .temp file marks a download that has not yet been finished and renamed.
     */
    public boolean resourceTempFileExist(H5CacheResourceVo resourceInfo) {
        String resourceTempFileName = Md5Util.encode(resourceInfo.getUrl()) + resourceInfo.getFileMd5();
        String localResourceFilePath = this.cacheDir + File.separator + resourceTempFileName + ".temp";
        return new File(localResourceFilePath).exists();
    }

    public void saveResource(H5CacheResourceVo resourceInfo, InputStream srcInputStream) {
        String resourceTempFileName = Md5Util.encode(resourceInfo.getUrl()) + resourceInfo.getFileMd5();
        String localResourceTempFilePath = this.cacheDir + File.separator + resourceTempFileName + ".temp";
        String localResourceFilePath = this.cacheDir + File.separator + resourceTempFileName;
        OutputStream destOutputStream = null;
        byte[] buffer = new byte[4096];
        try {

            File localResourceTempFile = new File(localResourceTempFilePath);
            localResourceTempFile.createNewFile();

            destOutputStream = H5CacheFileTool.cacheFileOutputStream(localResourceTempFile);

            int bytesRead = -1;
            while ((bytesRead = srcInputStream.read(buffer)) != -1) {//write

                destOutputStream.write(buffer, 0, bytesRead);
            }
            // Stale files are removed only after the temp copy is fully written and before the
            // rename; after the rename the filter would also match the new file.
            destOutputStream.flush();

            //删除旧文件
            deleteStaleFiles(resourceInfo.getUrl());

            //temp文件重命名
            localResourceTempFile.renameTo(new File(localResourceFilePath));

        } catch (Exception e) {
            // a partial temp file would count as a download in progress
            new File(localResourceTempFilePath).delete();
        } finally {
            // Both streams are closed here, so the caller gives up ownership of srcInputStream.
            SafeCloseUtils.close(srcInputStream);
            SafeCloseUtils.close(destOutputStream);
        }
    }

    class ResourceNameFilter implements FilenameFilter {

        private String prefix;
        private String suffix;

        public ResourceNameFilter(String prefix, String suffix) {
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public boolean accept(File dir, String filename) {
            // Example: with prefix Md5(u), the filter accepts Md5(u)abc but not Md5(u)abc.temp.
            return ((filename.startsWith(this.prefix)) && (!filename.endsWith(this.suffix)));
        }
    }

}
