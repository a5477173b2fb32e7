/*
 * Collects the H5 resource cache settings through a fluent Builder. build() fills in defaults, and
 * the private constructor then copies the values into package-visible final fields that cannot
 * change afterwards. Building also sets the logging level shared through H5CacheLog, so each build
 * changes logging for all code that uses it. The version and resource-list locations are both
 * derived from the check base URL.
 */
package com.brinevik.mobile.h5core.h5cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;

import java.io.File;

public class H5CacheConfig
{
	public static class Builder
	{

		private int checkInterval = -1;
		private boolean preCache = false;
		private boolean offlineLoad = false;
		private boolean writeDebugLogs = false;
		private String cacheDir;
		private String checkBaseUrl;
		private String downloadBaseUrl;
		private Context context;

		/**
		 * Keeps the application context instead of the caller's, so an Activity passed in is not
		 * held by the config.
		 */
		public Builder(Context context)
		{
			this.context = context.getApplicationContext();
		}

		public Builder cacheDir(String cacheDir)
		{
			this.cacheDir = cacheDir;
			return this;
		}

		public Builder checkBaseUrl(String url)
		{
			this.checkBaseUrl = trimTrailingSlash(url);
			return this;
		}

		public Builder checkInterval(int checkInterval)
		{
			this.checkInterval = checkInterval;
			return this;
		}

		public Builder downloadBaseUrl(String url)
		{
			this.downloadBaseUrl = trimTrailingSlash(url);
			return this;
		}

		public Builder offlineLoad(boolean offlineLoad)
		{
			this.offlineLoad = offlineLoad;
			return this;
		}

		public Builder preCache(boolean preCache)
		{
			this.preCache = preCache;
			return this;
		}

		public Builder writeDebugLogs(boolean writeDebugLogs)
		{
			this.writeDebugLogs = writeDebugLogs;
			return this;
		}

		public H5CacheConfig build()
		{
			prepare();
			return new H5CacheConfig(this);
		}

		/**
		 * Removes at most one trailing slash: "a/b/" becomes "a/b" and "a//" becomes "a/". url
		 * must not be null, because endsWith is called on it.
		 */
		private String trimTrailingSlash(String url)
		{
			return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		}

		/**
		 * Runs inside build() before the fields are copied. Any interval under 60000 ms, including
		 * the default -1 or 30000, becomes 600000 (ten minutes), while 60000 is kept.
		 */
		private void prepare()
		{
			if (this.checkInterval < 60 * 1000)
			{
				this.checkInterval = 10 * 60 * 1000;// 十分钟更新检查一次
			}
			// Only the default directory under getFilesDir() is created here. A directory passed
			// to cacheDir() is used as given and not created.
			if (TextUtils.isEmpty(cacheDir))
			{
				cacheDir = this.context.getFilesDir() + File.separator + "pnc_h5cache";
				File dir = new File(cacheDir);
				if (!dir.exists())
				{
					dir.mkdirs();
				}
			}
		}
	}

	private H5CacheConfig(Builder builder)
	{
		this.context = builder.context;
		this.checkBaseUrl = builder.checkBaseUrl;
		this.downloadBaseUrl = builder.downloadBaseUrl;
		this.checkInterval = builder.checkInterval;
		this.preCache = builder.preCache;
		this.offlineLoad = builder.offlineLoad;
		this.cacheDir = builder.cacheDir;

		// This switches the shared H5CacheLog state; the flag itself is not stored on the
		// instance.
		if (!builder.writeDebugLogs)
		{
			H5CacheLog.closeLogs();
		}
		else
		{
			H5CacheLog.setLogLevel(Log.VERBOSE);
		}
	}

	final String checkBaseUrl;
	final String downloadBaseUrl;
	final int checkInterval;
	final boolean preCache;
	final boolean offlineLoad;
	final Context context;
	final String cacheDir;

	public static H5CacheConfig createDefault(Context context)
	{
		return new H5CacheConfig.Builder(context).build();
	}

	/**
	 * Appends H5Const.H5CACHE_VERSION_URL to checkBaseUrl, whose trailing slash the builder has
	 * already removed.
	 */
	String getVersionFilePath()
	{
		return this.checkBaseUrl + H5Const.H5CACHE_VERSION_URL;
	}

	/**
	 * Same join as getVersionFilePath, but with H5Const.H5CACHE_RESOURCE_URL.
	 */
	String getConfigFilePath()
	{
		return this.checkBaseUrl + H5Const.H5CACHE_RESOURCE_URL;
	}

}
