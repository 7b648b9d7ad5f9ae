/*
 * Downloads images one at a time through Android's DownloadManager, using process-wide static
 * state. addDownloadTask records each new URL in a map, appends it to a FIFO queue and, if no
 * chain is running, registers the completion receivers and calls download. download polls one item
 * and enqueues it, keeping its id. When the completion broadcast arrives, the receiver reports the
 * outcome through ACTION_DOWNLOAD_OK or ACTION_DOWNLOAD_ERR with a "title" extra, then calls
 * downloadNext. downloadNext either starts the next item or ends the chain and unregisters the
 * receivers.
 */
package com.ldf.clubandroid.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ldf.clubandroid.custom.SingleMediaScanner;
import com.ldf.clubandroid.dao.ItemDownload;
import com.netmums.chat.R;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class DownLoader
{
	private static final String TAG = "Downloader";
	
	/**
	 * Resolved once when the class loads; it is the same Pictures/netmums folder that download
	 * passes to setDestinationInExternalPublicDir.
	 */
	private static final String DIRECTORY = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/netmums";
	
	/**
	 * Keyed by URL. The map rejects duplicates and lets the receiver find the item again from the
	 * DownloadManager URI. An entry is removed when its download ends, so the same URL can be
	 * queued again later.
	 */
	private static HashMap<String,ItemDownload> list;
	private static Queue<ItemDownload> queue;
	
	/**
	 * Stays true from the first add until the queue is drained, so at most one DownloadManager
	 * request is in flight.
	 */
	private static boolean isDownloading = false;
	private static boolean isReceiverRegistered = false;
	
	private static DownloadManager dm;
	/**
	 * Only the id of the request in flight is kept; the receiver filters its query by this id
	 * alone.
	 */
	private static long downloadId;
	
	/**
	 * The last non-null context that was given. It is used for the request, for the result
	 * broadcasts, and for both registering and unregistering the receivers.
	 */
	private static Context mContext;
	
	/**
	 * Private action handled by localReceiver; the two public actions are the ones sent out to
	 * report each result.
	 */
	private static final String ACTION_DOWNLOAD_COMPLETE = "netmums-notif-image-download-complete";
	public static final String ACTION_DOWNLOAD_OK = "netmums-notif-image-download-ok";
	public static final String ACTION_DOWNLOAD_ERR = "netmums-notif-image-download-err";
	
	/**
	 * A null ctx keeps the earlier context. For example, adding A and then B while A is still
	 * downloading only queues B; when A's completion broadcast arrives, downloadNext polls B.
	 */
	public static void addDownloadTask(String url,String title,Context ctx)
	{
		if (ctx != null)
			mContext = ctx;
		
		if (list == null)
			list = new HashMap<String,ItemDownload>();
		
		if (queue == null)
			queue = new LinkedList<ItemDownload>();
		
		if (!list.containsKey(url))
		{
			list.put(url, new ItemDownload(title,url));
			queue.add(list.get(url));
			log("Add " + title + "\nurl : " + url);
			
			if (!isDownloading)
			{
				// The receiver is registered before the first enqueue, so the completion broadcast
				// for that request has a listener.
				isDownloading = true;
				registerReceiver();
				download();
			}
		}
		else
		{
			log("Error already added " + title + "\nurl : " + url);
		}
	}
	
	/**
	 * Takes the head of the queue and hands it to DownloadManager with a title, a description, a
	 * file under Pictures/netmums, a notification on completion, and media scanning allowed.
	 */
	private static void download()
	{
		ItemDownload item = queue.poll();
		
		if (item == null || mContext == null)
			return;
		
		try
		{
			log("Downloading above Gingerbread " + item.getFileName() + "\nurl : " + item.getUrl());
			
			dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
			
			Uri uri = Uri.parse(item.getUrl());
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle(item.getTitle());
			request.setDescription(mContext.getString(R.string.galleryDownloadDesc));
			request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "netmums/" + item.getFileName());
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			request.allowScanningByMediaScanner();
			
			downloadId = dm.enqueue(request);
		}
		catch (Exception e)
		{
			// When the enqueue fails, no broadcast arrives, so the item is dropped and the chain
			// moves on at once.
			if (mContext != null)
				Toast.makeText(mContext, R.string.error, Toast.LENGTH_SHORT).show();
			list.remove(item.getUrl());
			downloadNext();
		}
	}
	
	/**
	 * Fetches the whole response into memory in 8192-byte chunks, decodes it as a bitmap and
	 * re-encodes it at quality 100. The format is PNG when the file name contains ".png" and JPEG
	 * otherwise. Returns false on a malformed URL, an I/O error or a
	 * StringIndexOutOfBoundsException.
	 */
	private synchronized static boolean downloadCompat(ItemDownload item)
	{
		boolean ret = true;
		try
	    {
	        URL url = new URL(item.getUrl());
	        Bitmap.CompressFormat format;
	        
	        if (item.getFileName().contains(".png"))
	            format = Bitmap.CompressFormat.PNG;
	        else
	            format = Bitmap.CompressFormat.JPEG;
	        
	        createDirectoryIfNeeded(DIRECTORY);
	        File file = new File(DIRECTORY, item.getFileName());
	        
	        InputStream is = (InputStream) url.getContent();
	        
	        byte[] buffer = new byte[8192]; 
	        int bytesRead; 
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        while ((bytesRead = is.read(buffer)) != -1)
	            output.write(buffer, 0, bytesRead);
	        
	        closeStream(is);
	        
	        byte[] result = output.toByteArray();
	        Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
	        
	        FileOutputStream os = new FileOutputStream(file);
	        bitmap.compress(format, 100, os);
	        closeStream(os);
	    }
		catch (MalformedURLException e)
	    {
			ret = false;
	    }
		catch (IOException e)
	    {
			ret = false;
	    }
		catch (StringIndexOutOfBoundsException e) { ret = false; }
		
		return ret;
	}
	
	/**
	 * Called after every completion and after a failed enqueue. With an empty queue it clears
	 * isDownloading and unregisters, so the next addDownloadTask starts a new chain.
	 */
	protected static void downloadNext()
	{
		if (queue.size() != 0)
		{
			log("Download Next");
			download();
		}
		else
		{
			isDownloading = false;
			unregisterReceiver();
			log("End Download");
		}
	}
	
	private static BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The system branch reads the status and URI of the current request, then looks up the
			// item by that URI. This works only if the URI string equals the URL the item was
			// keyed under.
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			{
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				Cursor c = dm.query(query);
			
				if (c.moveToFirst())
				{
					int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
					int columnIndexUri = c.getColumnIndex(DownloadManager.COLUMN_URI);
					int status = c.getInt(columnIndex);
					String uri = c.getString(columnIndexUri);
					
					ItemDownload item = list.get(uri);
					
					if (DownloadManager.STATUS_SUCCESSFUL == status)
					{
						mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_OK).putExtra("title", item.getTitle()));
						log("Download success ! " + item.getFileName() + "\nurl : " + item.getUrl());
					}
					else
					{
						mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_ERR).putExtra("title", item.getTitle()));
						log("Download error ! " + item.getFileName() + "\nurl : " + item.getUrl());
					}
					
					list.remove(item.getUrl());
					
					// The file is scanned by hand only below Honeycomb; newer versions rely on
					// allowScanningByMediaScanner.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					{
						File file = new File(DIRECTORY,item.getFileName());
						scanFile(mContext,file);
						log("Media Scan");
					}
				}
				
				// Runs even when the cursor is empty, so the chain moves on.
				downloadNext();
			}
			else if (ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
			{
				// The local branch carries the item itself as a serializable extra, along with an
				// isSuccess flag that defaults to false. It always scans the saved file.
				ItemDownload item = (ItemDownload) intent.getSerializableExtra("item");
				
				if (intent.getBooleanExtra("isSuccess", false))
				{
					mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_OK).putExtra("title", item.getTitle()));
					log("Download success ! " + item.getFileName() + "\nurl : " + item.getUrl());
				}
				else
				{
					mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_ERR).putExtra("title", item.getTitle()));
					log("Download error ! " + item.getFileName() + "\nurl : " + item.getUrl());
				}
				
				list.remove(item.getUrl());
				
				File file = new File(DIRECTORY,item.getFileName());
				scanFile(mContext,file);
				log("Media Scan");
				
				downloadNext();
			}
		}
	};
	
	private static BroadcastReceiver localReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Forwards to receiver so that both actions share one handler, while this action is
			// registered separately as not exported.
			receiver.onReceive(context, intent);
		}
	};
	
	private static void createDirectoryIfNeeded(String directoryName) 
	{ 
	    File direct = new File(directoryName);
	
		if (!direct.isDirectory())
			direct.mkdirs();
    }

	private static void closeStream(Closeable stream)
    {
        if (stream != null) 
        {
            try
            {
                stream.close();
            }
            catch (IOException e)
            {
                //squish
            }
        }       
    }
	
	public boolean isDownloading()
	{
		return isDownloading;
	}
	
	private static void registerReceiver()
	{
		if (!isReceiverRegistered && mContext != null)
			try
			{
				IntentFilter filters = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
				mContext.registerReceiver(receiver, filters);
				// isReceiverRegistered becomes true only after both registrations return without
				// an exception.
				ContextCompat.registerReceiver(mContext, localReceiver, new IntentFilter(ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_NOT_EXPORTED);
				isReceiverRegistered = true;
			} 
			catch (IllegalArgumentException e) {e.printStackTrace();}
	}
	
	private static void unregisterReceiver()
	{
		if (isReceiverRegistered && mContext != null)
		{
			try
			{
				// Each unregister has its own try, so a failure on one still lets the other run
				// before the flag is cleared.
				mContext.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {e.printStackTrace();}
			try
			{
				mContext.unregisterReceiver(localReceiver);
			} catch (IllegalArgumentException e) {e.printStackTrace();}
			isReceiverRegistered = false;
		}
	}
	
	private static void scanFile(Context ctx, File file)
	{
		new SingleMediaScanner(ctx, file);
	}
	
	/**
	 * Discards its argument, so every log call in this class produces no output.
	 */
	private static void log(String log){}
}
