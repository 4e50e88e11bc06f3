/*
 * Recursive copy helpers for assets or file-system folders. They return 0 on success, -1 for
 * missing arguments and -2 when any entry failed. After a failed entry the loop goes on, so the
 * status covers the whole tree. Both folder methods copy the source folder itself into the target
 * rather than only its contents. copyFile moves the bytes and closes both streams it is given.
 */
package com.zendetro.mobile.plugin;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制工具类
 *
 */
public class CopyUtils
{
	private static final String	LOGTAG	= CopyUtils.class.getCanonicalName();



	/**
	 * 从android 资源文件夹（assets）复制整个文件夹，到指定路径
	 * @param context - 用于读取assets的Context
	 * @param fromPath - 资源文件路径，必须在assets下
	 * @param toPath - 目标文件夹路径，非文件路径
	 * @return 是否成功（0）
	 */
	public static int copyFromAssets(Context context, String fromPath, String toPath)
	{
		int status = 0;
		if (context == null || fromPath == null || "".equals(fromPath) || toPath == null || "".equals(toPath))
		{
			status = -1;
		}
		else
		{
			String fromFolder = fromPath;
			// Only the last path segment becomes the new folder name: "www/app" copied to "/x"
			// yields "/x/app", and a fromPath with no slash is used whole.
			int position = fromPath.lastIndexOf('/');
			if (position >= 0)
			{
				fromFolder = fromPath.substring(position + 1);
			}
			String toFolder = toPath + "/" + fromFolder;

			File folder = new File(toFolder);
			if (!folder.exists())
			{
				folder.mkdirs();
			}

			AssetManager manager = context.getAssets();
			try
			{
				// A fromPath naming a single asset lists nothing, which leaves only the empty
				// target folder.
				String[] subFiles = manager.list(fromPath);
				for (String f : subFiles)
				{
					String subFromPath = fromPath + "/" + f;
					String subToPath = toFolder + "/" + f;
					// a file: the asset manager lists nothing under it
					if (manager.list(subFromPath).length == 0)
					{
						File toFile = new File(subToPath);
						if (toFile.exists())
						{
							// An existing target file is replaced, not appended to.
							toFile.delete();
						}
						toFile.createNewFile();

						InputStream is = manager.open(subFromPath);
						OutputStream os = new FileOutputStream(subToPath);
						if (copyFile(is, os) != 0)
						{
							status = -2;
						}
					}
					else
					{
						// The recursive call gets toFolder as the target, and it appends the
						// subfolder's own name again, which keeps the tree shape: "www/app/css"
						// goes to "/x/app/css".
						if (copyFromAssets(context, subFromPath, toFolder) != 0)
						{
							status = -2;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e(LOGTAG, e.getLocalizedMessage(), e);
				status = -2;
			}
		}

		return status;
	}



	/**
	 * 从文件路径复制整个文件夹，到指定路径
	 * @param fromPath - 文件路径
	 * @param toPath - 目标文件夹路径，非文件路径
	 * @return 是否成功（0）
	 */
	public static int copyFolder(String fromPath, String toPath)
	{
		int status = 0;
		if (fromPath == null || "".equals(fromPath) || toPath == null || "".equals(toPath))
		{
			status = -1;
		}
		else
		{
			String fromFolder = fromPath;
			int position = fromPath.lastIndexOf('/');
			if (position >= 0)
			{
				fromFolder = fromPath.substring(position + 1);
			}
			String toFolder = toPath + "/" + fromFolder;

			File folder = new File(toFolder);
			if (!folder.exists())
			{
				folder.mkdirs();
			}

			try
			{
				File context = new File(fromPath);
				String[] subFiles = context.list();
				// list() gives null when fromPath is not a readable folder; this is turned into an
				// IOException so the result is -2.
				if (subFiles == null)
				{
					throw new IOException("Not a folder: " + fromPath);
				}
				for (String f : subFiles)
				{
					String subFromPath = fromPath + "/" + f;
					String subToPath = toFolder + "/" + f;
					if (new File(subFromPath).isFile())
					{
						File toFile = new File(subToPath);
						if (toFile.exists())
						{
							toFile.delete();
						}
						toFile.createNewFile();

						InputStream is = new FileInputStream(subFromPath);
						OutputStream os = new FileOutputStream(subToPath);
						if (copyFile(is, os) != 0)
						{
							status = -2;
						}
					}
					else
					{
						// As with assets, the recursive call gets toFolder so that the subfolder
						// name is appended below it.
						if (copyFolder(subFromPath, toFolder) != 0)
						{
							status = -2;
						}
					}
				}
			}
			catch (IOException e)
			{
				Log.e(LOGTAG, e.getLocalizedMessage(), e);
				status = -2;
			}
		}

		return status;
	}



	public static int copyFile(InputStream is, OutputStream os)
	{
		int status = 0;

		if (is == null || os == null)
		{
			status = -1;
		}
		else
		{
			try
			{
				byte[] buffer = new byte[2048];
				int length = 0;
				// read returns -1 at the end of the stream, which ends the loop; bytes move in
				// 2048-byte chunks.
				while ((length = is.read(buffer)) > 0)
				{
					os.write(buffer, 0, length);
				}
			}
			catch (Exception e)
			{
				Log.e(LOGTAG, e.getLocalizedMessage(), e);
				// A read or write error gives -1 here, which the folder methods turn into -2 for
				// their caller.
				status = -1;
			}
			finally
			{
				try
				{
					os.close();
					is.close();
				}
				catch (Exception e1)
				{
					Log.e(LOGTAG, e1.getLocalizedMessage(), e1);
				}
			}
		}
		return status;
	}
}
