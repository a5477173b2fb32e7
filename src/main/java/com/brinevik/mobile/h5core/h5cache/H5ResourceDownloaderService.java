/*
 * Caches H5 resources on disk in two ways: ahead of time, from a FIFO queue drained by a
 * background thread, or on demand when a page asks for one. addResourceInfos fills the queue and
 * startDownload starts the thread. loadResource serves a resource from the cache, or else drops
 * its URL from the queue and downloads it. The queue's own monitor guards access to the queue,
 * while the ReentrantLock keeps the preload thread and request threads from saving at the same
 * time.
 */
package com.brinevik.mobile.h5core.h5cache;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.downloader.H5ResourceDownloader;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

class H5ResourceDownloaderService {

    /**
     * Starts true so the first startDownload spawns the thread. It is volatile so the worker sees
     * the write from stopDownload and leaves its loop, at most one item plus a 100 ms sleep later.
     */
    private volatile boolean stopped = true;
    /**
     * Held around every saveResource call, and by loadResource while it re-reads. A reader that
     * finds a temp file therefore blocks until the save in progress releases it.
     */
    private Lock lock = new ReentrantLock();

    private H5ResourceDownloader downloader;
    private H5ResourceDiskCache diskCache;

    private Queue<H5CacheResourceVo> resourceQueue = new LinkedList<>();

    public H5ResourceDownloaderService(H5ResourceDownloader downloader, H5ResourceDiskCache diskCache) {
        this.downloader = downloader;
        this.diskCache = diskCache;
    }

    /**
     * Polls one entry per pass and sleeps 100 ms even when the queue is empty; an interrupt is
     * logged and the loop keeps going until stopped is set.
     */
    private Runnable downloadTask = new Runnable() {
        public void run() {
            while (!stopped) {
                H5CacheResourceVo vo = popHeaderResource();
                if (vo != null) {
                    preloadResource(vo);
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Logs.e("Exception", e.getMessage(), e);
                }
            }
        }
    };

    /**
     * 预加载缓存文件
     */
    private void preloadResource(H5CacheResourceVo vo) {
        // A temp file counts as present too, so a resource already being written is not fetched a
        // second time.
        boolean resourceExist = diskCache.resouceCacheFileExist(vo) || diskCache.resourceTempFileExist(vo);
        if (!resourceExist) {
            InputStream inSteam = downloader.loadFromServer(vo.getUrl());
            if (inSteam != null) {
                lock.lock();
                diskCache.saveResource(vo, inSteam);
                lock.unlock();

                H5CacheLog.d(H5Const.LOG_TAG, "[preload] 缓存文件下载成功 [%s][%s]", vo.getUrl(), vo.getFileMd5());
            } else {
                H5CacheLog.e(H5Const.LOG_TAG, "[preload] 缓存文件下载失败 [%s][%s]", vo.getUrl(), vo.getFileMd5());
            }
        } else {
            H5CacheLog.e(H5Const.LOG_TAG, "[preload] 缓存文件已经存在 [%s][%s]", vo.getUrl(), vo.getFileMd5());
        }
    }

    /**
     * The method add the resource's information to the internal queue.
     * 将cache资源放入当前下载任务队列
     */
    protected void addResource(H5CacheResourceVo vo) {
        synchronized (resourceQueue) {
            if (resourceQueue == null) {
                return;
            }

            resourceQueue.offer(vo);
        }
    }

    /**
     * 批量将cache资源放入当前下载任务队列
     */
    public void addResourceInfos(List<H5CacheResourceVo> resourceInfos) {
        // Intrinsic locks are reentrant, so the nested synchronized in addResource does not block,
        // and the whole batch goes in before pop or remove can run.
        synchronized (resourceQueue) {
            for (H5CacheResourceVo vo : resourceInfos) {
                addResource(vo);
            }
        }
    }

    public InputStream loadResource(H5CacheResourceVo vo) {
        InputStream inputStream = diskCache.loadResourceFromCache(vo);
        // A temp file with no finished cache file means a save may be under way; taking the lock
        // waits for it before reading again.
        if (inputStream == null && diskCache.resourceTempFileExist(vo)) {
            H5CacheLog.d(H5Const.LOG_TAG, "[intercept] 本地缓存临时文件已经存在，等待完成加载 [%s][%s]", vo.getUrl(),
                    vo.getFileMd5());
            lock.lock();
            inputStream = diskCache.loadResourceFromCache(vo);
            lock.unlock();
        }
        if (inputStream == null) {
            // Dropping the URL from the queue keeps the preload thread from fetching it again
            // after this request downloads it.
            removeResource(vo);

            H5CacheLog.d(H5Const.LOG_TAG, "[intercept] 本地缓存文件不存在，远程加载 [%s][%s]", vo.getUrl(),
                    vo.getFileMd5());
            inputStream = downloader.loadFromServer(vo.getUrl());
            if (inputStream != null) {
                // The saved copy is read back from the cache, so the caller gets the cached stream
                // rather than the download stream; the lock keeps the preload thread from writing
                // the same temp file meanwhile.
                lock.lock();
                diskCache.saveResource(vo, inputStream);
                inputStream = diskCache.loadResourceFromCache(vo);
                lock.unlock();
            }
        } else {
            H5CacheLog.d(H5Const.LOG_TAG, "[intercept] 本地缓存文件已存在，本地加载 [%s][%s]", vo.getUrl(),
                    vo.getFileMd5());
        }
        // Null when neither the cache nor the server yields a stream.
        return inputStream;
    }

    /**
     * The method get first resource's information from the internal queue.
     * 从下载的各百年数据中先入先出进行获取
     */
    protected H5CacheResourceVo popHeaderResource() {
        synchronized (resourceQueue) {
            if (resourceQueue == null || resourceQueue.size() == 0) {
                return null;
            }

            return resourceQueue.poll();
        }
    }

    /**
     * 从下载任务队列中移除指定资源
     */
    protected H5CacheResourceVo removeResource(H5CacheResourceVo vo) {
        return removeResource(vo.getUrl());
    }

    protected H5CacheResourceVo removeResource(String url) {
        synchronized (resourceQueue) {
            if (resourceQueue == null || resourceQueue.size() == 0) {
                return null;
            }

            H5CacheResourceVo existVo = null;
            // Without a break the loop keeps the last entry whose URL matches, so when the URL is
            // queued twice only that later entry is removed.
            for (H5CacheResourceVo vo : resourceQueue) {
                if (vo.getUrl().equals(url)) {
                    existVo = vo;
                }
            }
            if (existVo != null) {
                resourceQueue.remove(existVo);
            }
            return existVo;
        }
    }

    /**
     * The method should be invoked to start download resources in preload.
     */
    public void startDownload() {
        // Only a stopped service starts a thread, so repeated calls while running add none.
        if (stopped) {
            stopped = false;
            new Thread(downloadTask).start();
        }
    }

    /**
     * The method should be invoked to stop download resources in preload.
     */
    public void stopDownload() {
        stopped = true;
    }

}
