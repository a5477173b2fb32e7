/*
 * Keeps the local index of the H5 cache in a SQLCipher database with three tables: one version row
 * per block, one resource row per URL tagged with its block, and a key/value config table that
 * holds the offline package version. Each query or update method opens the database through the
 * shared YTSQLiteOpenHelper and catches its own exceptions. It logs them through H5CacheLog and
 * returns false, an empty collection, null or an empty string instead of throwing. Writes that
 * touch more than one row run inside a transaction.
 */
package com.brinevik.mobile.h5core.h5cache;

import android.content.ContentValues;
import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.configdb.YTSQLiteOpenHelper;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheResourceVo;
import com.brinevik.mobile.h5core.h5cache.bean.H5CacheVersionVo;
import com.brinevik.mobile.h5core.h5cache.utils.H5CacheLog;
import com.brinevik.mobile.security.codec.Md5Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作存放缓存版本和资源索引的数据库，操作可能包括<br/>
 * 1、更新数据<br/>
 * 2、读取数据<br/>
 * 3、清空数据<br/>
 * 
 * 
 */
public class H5CacheDbMgr
{

	private YTSQLiteOpenHelper dbHelper;

	/**
	 * The schema string is passed to the helper together with the database name and version 1.
	 * This class never runs CREATE itself.
	 */
	public H5CacheDbMgr(Context context)
	{
		String sql = createSchemaSql();
		this.dbHelper = new YTSQLiteOpenHelper(context, "YTPLH5Cache.db", 1, sql);
	}

	private String createSchemaSql()
	{
		// 数据表：配置信息、版本信息 --------------------------
		final String CREATE_H5CACHE_CONFIG_TABLE = "CREATE TABLE TH5CacheConfig(KEY TEXT PRIMARY KEY,VALUE TEXT)";
		// BLOCK_ID is the primary key, so each block has at most one version row.
		final String CREATE_H5CACHE_VERSION_TABLE = "CREATE TABLE TH5CacheVersion(BLOCK_ID INTEGER PRIMARY KEY,VERSION TEXT,STATUS INTEGER)";
		// 数据表：资源信息 --------------------------
		final String CREATE_H5CACHE_RESOURCE_TABLE = "CREATE TABLE TH5CacheResource(URL TEXT PRIMARY KEY,FILE_MD5 TEXT,IN_BLOCK_ID INTEGER)";
		// The three CREATE statements are joined with semicolons into one string, with no
		// semicolon after the last.
		String sql = "";
		// 创建我们的第一张表
		sql += CREATE_H5CACHE_CONFIG_TABLE;
		sql += ";";

		sql += CREATE_H5CACHE_VERSION_TABLE;
		sql += ";";

		// URL is the primary key of the resource table, so a URL can belong to only one block at a
		// time.
		sql += CREATE_H5CACHE_RESOURCE_TABLE;

		return sql;
	}

	/**
	 * 清空缓存文件的版本和md5信息
	 * 
	 * @return 是否清空成功
	 */
	public boolean clean()
	{
		// Deletes version and resource rows but leaves TH5CacheConfig, so the stored offline
		// version survives a clean. Both deletes share one transaction, so both tables are emptied
		// or neither is.
		boolean isSucc = true;
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			db.delete("TH5CacheVersion", null, null);
			db.delete("TH5CacheResource", null, null);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			isSucc = false;
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 清空缓存文件失败，错误原因:%s", e.getMessage()));
		}
		finally
		{
			if (db != null)
			{
				// endTransaction commits only if setTransactionSuccessful was reached and
				// otherwise rolls back. db stays null if getWritableDatabase threw, in which case
				// there is no transaction to end.
				db.endTransaction();
			}
		}
		return isSucc;
	}

	/**
	 * 查找所有缓存记录
	 * 
	 * @return 所有缓存记录，若无则为空队列
	 */
	public Queue<H5CacheResourceVo> findAllResources()
	{
		// The queue is created before the query, so callers get an empty queue rather than null
		// even when the query fails.
		Queue<H5CacheResourceVo> resources = new LinkedList<H5CacheResourceVo>();
		Cursor cursor = null;
		try
		{
			String sql = String.format("select * from %s", "TH5CacheResource");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					String url = cursor.getString(cursor.getColumnIndex("URL"));
					String fileMd5 = cursor.getString(cursor.getColumnIndex("FILE_MD5"));
					int inBlockId = cursor.getInt(cursor.getColumnIndex("IN_BLOCK_ID"));
					resources.add(new H5CacheResourceVo(url, fileMd5, inBlockId));
				}
				return resources;
			}
		}
		catch (Exception e)
		{
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 获取全部缓存信息失败，错误原因:%s", e.getMessage()));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return resources;
	}

	/**
	 * 查找本地缓存版本
	 * 
	 * @return 本地缓存版本，若无则为空列表
	 */
	public List<H5CacheVersionVo> findLocalVersion()
	{

		List<H5CacheVersionVo> vos = new ArrayList<H5CacheVersionVo>();
		Cursor cursor = null;
		try
		{
			// Rows come back in ascending BLOCK_ID order, so the list's order follows the block
			// ids.
			String sql = String.format("select * from %s order by BLOCK_ID ASC", "TH5CacheVersion");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					int blockId = cursor.getInt(cursor.getColumnIndex("BLOCK_ID"));
					String version = cursor.getString(cursor.getColumnIndex("VERSION"));
					int status = cursor.getInt(cursor.getColumnIndex("STATUS"));
					vos.add(new H5CacheVersionVo(blockId, version, status));
				}
				return vos;
			}
		}
		catch (Exception e)
		{
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 查找本地缓存版本信息失败，错误原因：%s", e.getMessage()));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return vos;
	}

	/**
	 * @param url
	 *            相对路径
	 * @return 缓存资源记录，若无则为null
	 */
	public H5CacheResourceVo findResources(String url)
	{

		H5CacheResourceVo vo = null;
		Cursor cursor = null;
		try
		{
			String sql = String.format("select * from %s where URL = ?", "TH5CacheResource");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			cursor = db.rawQuery(sql, new String[] { url });
			// URL is the primary key, so at most one row matches.
			if (cursor != null && cursor.moveToNext())
			{
				String rowUrl = cursor.getString(cursor.getColumnIndex("URL"));
				String fileMd5 = cursor.getString(cursor.getColumnIndex("FILE_MD5"));
				int inBlockId = cursor.getInt(cursor.getColumnIndex("IN_BLOCK_ID"));
				vo = new H5CacheResourceVo(rowUrl, fileMd5, inBlockId);
			}
		}
		catch (Exception e)
		{
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 查找缓存文件失败，错误原因:%s", e.getMessage()));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return vo;
	}

	public String getOfflineVersion()
	{
		String vString = "";
		Cursor cursor = null;
		try
		{
			String sql = String.format("select * from %s where KEY = ?", "TH5CacheConfig");
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// KEY以MD5摘要形式存储
			cursor = db.rawQuery(sql, new String[] { Md5Util.encode("H5CACHE_OFFLINE_VERSION") });
			if (cursor.moveToFirst())
			{
				String value = cursor.getString(cursor.getColumnIndex("VALUE"));
				try
				{
					// The column holds JSON such as
					// {"KEY":"H5CACHE_OFFLINE_VERSION","VALUE":"1.2"}, and only the VALUE member
					// is returned. Unparsable JSON is logged and leaves the result as "".
					vString = (new JSONObject(value)).getString("VALUE");
				}
				catch (JSONException e)
				{
					Logs.e("Exception", e.getMessage(), e);
				}
			}
		}
		catch (Exception e)
		{
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 获取当前离线包版本失败，错误原因：%s", e.getMessage()));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
		return vString;
	}

	public void setOfflineVersion(String version)
	{
		Cursor cursor = null;
		try
		{
			// The stored value wraps the version in JSON under the plain key name, while the
			// table's KEY column holds the MD5 digest of that name.
			JSONObject value = new JSONObject();
			value.put("KEY", "H5CACHE_OFFLINE_VERSION");
			value.put("VALUE", version);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql = String.format("select * from %s where KEY = ?", "TH5CacheConfig");
			// KEY以MD5摘要形式存储
			cursor = db.rawQuery(sql, new String[] { Md5Util.encode("H5CACHE_OFFLINE_VERSION") });
			// An existing row is updated in place, otherwise a new one is inserted, so this key
			// keeps a single row.
			if (cursor.getCount() > 0)
			{
				// update
				cursor.moveToFirst();
				sql = String.format("update %s set VALUE = ? where KEY = ?", "TH5CacheConfig");
				db.execSQL(sql, new Object[] { value.toString(), Md5Util.encode("H5CACHE_OFFLINE_VERSION") });
			}
			else
			{
				// insert
				sql = String.format("insert into %s(KEY, VALUE) values(?, ?)", "TH5CacheConfig");
				db.execSQL(sql, new Object[] { Md5Util.encode("H5CACHE_OFFLINE_VERSION"), value.toString() });
			}
		}
		catch (Exception e)
		{
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 设置当前离线包版本失败，错误原因：%s", e.getMessage()));
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}

	/**
	 * 批量更新所有资源<br/>
	 * 
	 * @param inBlockId
	 *            更新哪一块的资源(不同版本里的资源)
	 * @param hashFiles
	 *            本地的所有缓存文件的资源
	 * @return 是否更新成功
	 */
	public boolean updateLocalResource(int inBlockId, List<H5CacheResourceVo> hashFiles)
	{
		boolean isSucc = true;
		SQLiteStatement statement = null;
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();

			// Removes every row of this block first, so URLs missing from the new list disappear.
			// If any later insert throws, the transaction is not marked successful and the delete
			// is rolled back with it.
			db.delete("TH5CacheResource", "IN_BLOCK_ID=?", new String[] { "" + inBlockId });

			// One compiled INSERT is reused for every row, and clearBindings resets its parameters
			// before the next row.
			statement = db.compileStatement(String.format("INSERT INTO %s (URL, FILE_MD5, IN_BLOCK_ID) VALUES (?, ?, ?)", "TH5CacheResource"));

			for (int i = 0; i < hashFiles.size(); i++)
			{
				H5CacheResourceVo hashFile = hashFiles.get(i);
				statement.bindString(1, hashFile.getUrl());
				statement.bindString(2, hashFile.getFileMd5());
				// The bound block id comes from each hashFile, not from the inBlockId argument.
				// The delete and the inserts therefore cover the same block only when every item
				// carries that id.
				statement.bindLong(3, hashFile.getInBlockId());
				H5CacheLog.d(H5Const.LOG_TAG, String.format("[update-database 更新数据 %s--%s", hashFile.getUrl(), hashFile.getFileMd5()));
				// A URL already stored under another block breaks the primary key, which throws,
				// rolls back the whole batch and makes the method return false.
				statement.execute();
				statement.clearBindings();
			}

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			isSucc = false;
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 更新本地缓存资源失败(blockid:%d)，错误原因:%s", inBlockId, e.getMessage()));
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
			if (statement != null)
			{
				statement.close();
			}
		}
		return isSucc;
	}

	/**
	 * 增加或者更新本地缓存版本
	 * 
	 * @param version
	 *            要写入的版本信息
	 */
	public void updateLocalVersion(H5CacheVersionVo version)
	{
		SQLiteDatabase db = null;
		try
		{
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			// 删除自己
			db.delete("TH5CacheVersion", "BLOCK_ID=?", new String[] { "" + version.getBlockId() });
			// 重新插入
			ContentValues initialValues = new ContentValues();
			initialValues.put("BLOCK_ID", version.getBlockId());
			initialValues.put("VERSION", version.getVersion());
			initialValues.put("STATUS", version.getStatus());
			db.insert("TH5CacheVersion", null, initialValues);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// Failures are only logged; the caller is not told, since the method returns nothing.
			H5CacheLog.e(H5Const.LOG_TAG, String.format("[dbmgr] 更新本地缓存版本失败(blockid:%d)，错误原因:%s", version.getBlockId(), e.getMessage()));
		}
		finally
		{
			if (db != null)
			{
				db.endTransaction();
			}
		}
	}
}
