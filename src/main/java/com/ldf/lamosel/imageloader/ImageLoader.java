/*
 * Loads bitmaps from URLs into ImageViews or for Handlers, using a memory map of soft references
 * and a PNG file cache on external storage. Each load checks memory, then disk, and queues a Group
 * only when both miss. loadNext runs one Group at a time on a worker thread in doLoad, and
 * threadHandler hands the result to onLoad, which applies and caches it and then starts the next.
 * _busy, _currentGroup and _currentBitmap carry that single in-flight request between the two
 * threads. cacheImageFile, download and getCacheBitmap derive the disk path from a URL in the same
 * way, so a change to one must be made in all three.
 */
package com.ldf.lamosel.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class ImageLoader {
    private static final String TAG = "ImageLoader";
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ImageLoader _instance;
    /**
     * Result of the current doLoad, written on the worker thread and read by onLoad after the
     * handler post; null when decoding failed.
     */
    private SoftReference<Bitmap> _currentBitmap;
    /**
     * Request being downloaded; loadNext has already taken it off _queue, so the duplicate checks
     * in the queue methods never see it.
     */
    private Group _currentGroup;
    /**
     * Shown by onLoad when a download yields no bitmap; it is held softly and can vanish, leaving
     * the view blank.
     */
    private SoftReference<Bitmap> _missing;
    /**
     * Root of the disk cache; setContext and the load overloads with cacheSDCard replace it, which
     * affects only lookups made after the change.
     */
    private String STORAGE_DIRECTORY =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader";
    private Context mContext;
    /**
     * Bound to the Looper of the thread that creates the instance, so onLoad runs there; since
     * onLoad touches ImageViews, that has to be the UI thread.
     */
    final Handler threadHandler = new Handler();
    /**
     * One Runnable reused for every download; posting it is the only way onLoad is reached.
     */
    final Runnable threadCallback = new Runnable() {
        public void run() {
            onLoad();
        }
    };
    /**
     * Keyed by the exact URL string; an entry can stay in the map after its bitmap is collected,
     * which is why most lookups test both the entry and get().
     */
    private HashMap<String, SoftReference<Bitmap>> _urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
    private Queue<Group> _queue = new LinkedList<Group>();
    /**
     * True while a worker thread owns _currentGroup; only onLoad sets it back to false.
     */
    private boolean _busy = false;
    private ImageLoader() {
        STORAGE_DIRECTORY =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageLoader";
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, "IOException "+e.getMessage());
            }
        }
    }

    /**
     * Scales a dip count by display density, rounding to nearest: at density 2.0, 100 gives 200.
     * With mContext null this throws NullPointerException, which doLoad catches.
     */
    private int convertDipToPixel(float dip) {
        return (int) (dip * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Copies in 4 KB chunks until end of stream; neither stream is closed here.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] b = new byte[4096];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    /**
     * An unwritable card is only logged and mkdirs is still tried; a failed mkdirs is ignored and
     * surfaces later as FileNotFoundException when the file is opened.
     */
    private void createDirectoryIfNeeded(String directoryName) {
        File file = Environment.getExternalStorageDirectory();
        if (!file.canWrite())
        {
            Log.e(ImageLoader.class.getName() , "ERROR : SDCARD IS NOT WRITEABLE");
        }
        File theDir = new File(directoryName);
        if (!theDir.isDirectory()) {
            theDir.mkdirs();
        }
    }

    /**
     * Runs on the worker thread: reads the whole response into memory, then decodes it into
     * _currentBitmap, either plain or density-scaled with a reflection.
     */
    private void doLoad() {
        InputStream in = null;
        OutputStream out = null;
        URL url = null;
        // Cleared first, so a failure below leaves null for onLoad instead of an older bitmap.
        _currentBitmap = null;
        try {
            url = new URL(_currentGroup.url);
            in = new BufferedInputStream(url.openStream(), 4096);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 4096);
            copy(in, out);
            out.flush();
            byte[] bArray = dataStream.toByteArray();
            // Width and height are treated as dips: a 100×200 image at density 1.5 becomes 150×300
            // before the reflection adds an eighth below. A failed decode gives null here and a
            // NullPointerException, which is caught below.
            if(_currentGroup.reflection) {
                Bitmap bitmapOrg = BitmapFactory.decodeByteArray(bArray, 0,
                        bArray.length);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bArray, 0,
                        bArray.length), convertDipToPixel(bitmapOrg.getWidth()),
                        convertDipToPixel(bitmapOrg.getHeight()), true);
                bitmapOrg.recycle();
                _currentBitmap = createReflectionBitmap(resizedBitmap);
            }else{
                // A failed decode wraps null, which onLoad treats like a failed download.
                _currentBitmap = new SoftReference<Bitmap>(BitmapFactory.decodeByteArray(bArray, 0,
                        bArray.length));
            }
        } catch(OutOfMemoryError e){
            clearQueue();
            clearCache();

            Log.e(TAG, "OutOfMemoryError doLoad "+e.getMessage());

            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "IOException "+e.getMessage());
        } catch (NullPointerException e) {
            Log.e(TAG, "NullPointerExeption "+e.getMessage());
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    /**
     * Not synchronized; the first caller creates the instance and, with it, threadHandler.
     */
    public static ImageLoader getInstance() {
        if (_instance == null) {
            _instance = new ImageLoader();
        }
        return _instance;
    }

    /**
     * Does nothing while _busy; otherwise it removes the head of _queue and runs doLoad on a new
     * thread, which then posts threadCallback.
     */
    private void loadNext() {
        Iterator<Group> it = _queue.iterator();
        if (!_busy && it.hasNext()) {
            _busy = true;
            _currentGroup = it.next();
            it.remove();
            new Thread() {
                public void run() {
                    doLoad();
                    threadHandler.post(threadCallback);
                }
            }.start();
        }
    }

    /**
     * Runs after each doLoad: applies the result or the missing bitmap, caches it as the Group
     * asks, notifies the Handler, then clears the in-flight state and starts the next request.
     */
    private void onLoad() {
        if (_currentGroup != null) {
            // A strong reference, so the bitmap cannot be cleared between the checks and its use.
            Bitmap bitmap = _currentBitmap != null ? _currentBitmap.get() : null;
            Bitmap missing = _missing != null ? _missing.get() : null;
            if (bitmap != null) {
                // Stores the soft reference itself. For reflection requests the reflected bitmap
                // is stored under the plain URL, in memory and on disk, so later lookups of that
                // URL get the reflected version.
                if(_currentGroup.cacheMemory) {
                    _urlToBitmap.put(_currentGroup.url, _currentBitmap);
                }
                if(_currentGroup.cacheSD) {
                    cacheImageFile(_currentGroup.url, bitmap);
                }
                if (_currentGroup.image != null ) {
                    _currentGroup.image.setImageBitmap(bitmap);
                    ((BitmapDrawable) (_currentGroup.image.getDrawable())).setAntiAlias(true);
                }
            } else if (missing != null) {
                if (_currentGroup.image != null) {
                    _currentGroup.image.setImageBitmap(missing);
                    ((BitmapDrawable) (_currentGroup.image.getDrawable())).setAntiAlias(true);
                }
            }
            if (_currentGroup.refresher != null) {
                // A Handler request gets message 22 once its download finishes, whether it
                // succeeded or not; loadMap sends 20 or 21 on a cache hit instead.
                _currentGroup.refresher.sendEmptyMessage(22);
            }
        }
        // _busy has to be false before loadNext runs, or the chain of downloads would stop here.
        this._busy = false;
        this._currentBitmap = null;
        this._currentGroup = null;
        loadNext();
    }
    public void cacheImageFile(String url, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        try {
            String directoryName = STORAGE_DIRECTORY;
            String filePath = url.replaceFirst("http://" + new URL(url).getHost(), "").replace(":8887", "");
            // With no '/' in the path this throws StringIndexOutOfBoundsException, which is caught
            // below.
            String path = filePath.substring(0, filePath.lastIndexOf("/"));
            // The file name needs a '.' after the last '/'; otherwise the bitmap is not cached.
            String fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf(".")) + ".file";
            path = directoryName + path;
            path = path.replaceAll("http://", "");
            path = path.replaceAll("\\.", "");
            path = path.replaceAll("\\&", "");
            path = path.replaceAll("\\?", "");
            path = path.replaceAll("\\=", "");

            createDirectoryIfNeeded(path);
            File file = new File(path, fileName);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                // The quality argument has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "FileNotFoundException :: cacheImageFile :: " + e.getMessage());
            } finally {
                closeStream(out);
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException "+e.getMessage());
        } catch (StringIndexOutOfBoundsException e) {
            Log.e(TAG, "StringIndexOutOfBoundsException "+e.getMessage());
        }
    }

    /**
     * Replaces the map rather than recycling anything; bitmaps are just dropped.
     */
    public void clearCache() {
        _urlToBitmap = new HashMap<String, SoftReference<Bitmap>>();
    }

    /**
     * Leaves _busy alone: a running download still ends in onLoad, which finds _currentGroup null,
     * resets _busy and moves on to the empty queue. The missing bitmap is dropped too and must be
     * set again.
     */
    public void clearQueue() {
        _queue = new LinkedList<Group>();
        _currentBitmap = null;
        _currentGroup = null;
        _missing = null;
    }

    /**
     * Returns the original with a flipped copy of its bottom eighth beneath it, faded out. A
     * 400×800 input gives reflectionHeight 100 and a 400×900 result. Inputs under 8 px tall give
     * height 0, which Bitmap.createBitmap rejects. originalImage is not recycled here.
     */
    public SoftReference<Bitmap> createReflectionBitmap(Bitmap originalImage) throws OutOfMemoryError {
        int originalHeight = originalImage.getHeight();
        int originalWidth = originalImage.getWidth();
        // The gap we want between the reflection and the original image
        final int reflectionGap = 0;
        Matrix matrix = new Matrix();
        matrix.preScale(1, -1);
        int reflectionHeight = originalHeight / 8;
        // Create a Bitmap with the flip matrix applied to it.
        // We only want the bottom eighth of the image.
        SoftReference<Bitmap> reflectionImage = new SoftReference<Bitmap>(Bitmap.createBitmap(originalImage, 0,
                originalHeight - reflectionHeight,
                originalWidth, reflectionHeight, matrix,
                false));
        // ARGB_8888, so the faded area can hold transparency.
        SoftReference<Bitmap> bitmapWithReflection = new SoftReference<Bitmap>(Bitmap.createBitmap(
                originalWidth, reflectionHeight + originalHeight, Bitmap.Config.ARGB_8888));
        Canvas canvas = new Canvas(bitmapWithReflection.get());
        canvas.drawBitmap(originalImage, 0, 0, null);
        Paint defaultPaint = new Paint();
        // With a gap of 0 this rectangle has no height and draws nothing.
        canvas.drawRect(0, originalHeight, originalWidth, originalHeight
                + reflectionGap, defaultPaint);
        canvas.drawBitmap(reflectionImage.get(), 0, originalHeight + reflectionGap, null);
        Paint paint = new Paint();
        // Alpha goes from 0x70 at the top of the reflection to 0 at the bottom edge; CLAMP holds
        // the end colours beyond that span.
        LinearGradient shader = new LinearGradient(0,
                originalImage.getHeight(), 0,
                bitmapWithReflection.get().getHeight() + reflectionGap, 0x70ffffff,
                0x00ffffff, Shader.TileMode.CLAMP);
        // Under DST_IN the drawn pixels keep their colour and take the gradient's alpha, so the
        // reflection fades instead of turning white.
        paint.setShader(shader);
        // Set the Transfer mode to be porter duff and destination in
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Draw a rectangle using the paint with our linear gradient
        canvas.drawRect(0, originalHeight, originalWidth,
                bitmapWithReflection.get().getHeight() + reflectionGap, paint);
        return bitmapWithReflection;
    }

    /**
     * Blocking: fetches on the caller's thread and writes only the disk file, leaving the queue
     * alone. Without force, an isInCache hit skips the fetch, and that check can itself decode the
     * file into memory.
     */
    public synchronized void download(String url, Boolean force) {
        if(!force && isInCache(url)) {
            return;
        }
        InputStream is = null;
        try {
            URL thisUrl = new URL(url);
            String directoryName = STORAGE_DIRECTORY;
            String filePath = url.replaceFirst("http://" + thisUrl.getHost(), "").replace(":8887", "");
            String path = filePath.substring(0, filePath.lastIndexOf("/"));
            String fileName = filePath.substring(filePath.lastIndexOf("/")+1, filePath.lastIndexOf(".")) + ".file";
            path = directoryName + path;
            path = path.replaceAll("http://", "");
            path = path.replaceAll("\\.", "");
            path = path.replaceAll("\\&", "");
            path = path.replaceAll("\\?", "");
            path = path.replaceAll("\\=", "");
            createDirectoryIfNeeded(path);
            File file = new File(path, fileName);
            is = (InputStream) thisUrl.getContent();
            byte[] buffer = new byte[8192];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((bytesRead = is.read(buffer)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
            closeStream(is);
            final byte[] bArray = output.toByteArray();
            Bitmap bmp = BitmapFactory.decodeByteArray(bArray, 0, bArray.length);
            // A null decode means the data is not an image; nothing is written.
            if (bmp == null) {
                return;
            }
            FileOutputStream fOutput = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fOutput);
            closeStream(fOutput);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the disk cache file by the same path rules as cacheImageFile. Returns null for a URL
     * with no path, a missing file or a failed decode.
     */
    public Bitmap getCacheBitmap(String urls) {
        try {
            String filePath = urls.replaceFirst("http://" + new URL(urls).getHost(),
                    "").replace(":8887", "");
            // An empty or bare / path would leave no directory or file name to look up.
            if ( "".equals(filePath) || "/".equals(filePath)) {
                return null;
            }
            String path = filePath.substring(0, filePath.lastIndexOf("/"));
            // Kept when the name cannot be cut out below, such as when no '.' follows the last
            // '/'.
            String fileName = "erreur.file";
            path = STORAGE_DIRECTORY + path;
            path = path.replaceAll("http://", "");
            path = path.replaceAll("\\.", "");
            path = path.replaceAll("\\&", "");
            path = path.replaceAll("\\?", "");
            path = path.replaceAll("\\=", "");
            try
            {
                fileName = filePath.substring(filePath.lastIndexOf("/")+1,
                        filePath.lastIndexOf("."))+ ".file";
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            File file = new File(path, fileName);
            if (file.exists()) {
                return BitmapFactory.decodeFile(path+"/"+fileName);
            } else {
                return null;
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "MalformedURLException "+e.getMessage());
            return null;
        } catch(OutOfMemoryError e){
            Log.e(TAG, "OutOfMemoryError getCacheBitmap "+e.getMessage());
            clearQueue();
            clearCache();
            return null;
        }
    }
    /**
     * Memory first, then disk; a disk hit is decoded and added to the memory map, so this check
     * can cost a full decode.
     */
    public boolean isInCache(String url) {
        if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null) {
        	return true;
        }
        Bitmap bitmap = ImageLoader.getInstance().getCacheBitmap(url);
        if (bitmap != null) {
            ImageLoader.getInstance()._urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
            return true;
        }
        return false;
    }

    public void load(ImageView image, String url) {
        this.load(image, url, false, false);
    }

    /**
     * The memory test only checks that an entry exists, not that its soft reference still holds a
     * bitmap, so 20 can be sent for a collected image.
     */
    public void loadMap(Handler refresher, String url) {
        if (_urlToBitmap.get(url) != null) {
            refresher.sendEmptyMessage(20);
        } else {
            Bitmap bitmap = ImageLoader.getInstance().getCacheBitmap(url);
            if (bitmap == null) {
                queue(refresher, url);
            } else {
                ImageLoader.getInstance()._urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
                refresher.sendEmptyMessage(21);
            }
        }
    }
    public Bitmap loadReflectionBitmap(Resources res, int resource, boolean cacheMemory, boolean cacheSDCard) {
        final String url = "http://local/" + String.valueOf(resource)+ ".file";
        if (_urlToBitmap.get(url) == null || _urlToBitmap.get(url).get() == null) {
            Bitmap bitmap = ImageLoader.getInstance().getCacheBitmap(url);
            if (bitmap == null) {
                try
                {
                    SoftReference<Bitmap> softBitmap = createReflectionBitmap(BitmapFactory.decodeResource(res, resource));
                    if(cacheMemory)
                    {
                        ImageLoader.getInstance()._urlToBitmap.put(url, softBitmap);
                    }
                    if(cacheSDCard)
                    {
                        cacheImageFile(url , softBitmap.get());
                    }
                    // Returned directly because, with cacheMemory false, the map holds no entry
                    // for the final lookup to read.
                    return softBitmap.get();
                }
                catch(OutOfMemoryError e)
                {
                    Log.e(TAG, "OutOfMemoryError loadReflectionBitmap "+e.getMessage());
                    // Taken before clearing, so the retry happens only when something was actually
                    // freed.
                    boolean freed = !_urlToBitmap.isEmpty();
                    clearQueue();
                    clearCache();
                    // Retries from scratch once the queue and cache are freed; with nothing left
                    // to free, it gives null.
                    return freed ? loadReflectionBitmap(res, resource, cacheMemory, cacheSDCard) : null;
                }
            } else {
                ImageLoader.getInstance()._urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
            }
        }
        // Reached after a memory hit or after a disk hit was put into the map.
        return _urlToBitmap.get(url).get();
    }

    /**
     * Removes a pending request for the same view, by identity, before appending, so a reused view
     * waits only for its newest URL.
     */
    public void queue(ImageView image, String url, boolean reflection, boolean cacheMemory, boolean cacheSD) {
        Iterator<Group> it = _queue.iterator();
        while (it.hasNext()) {
            if (it.next().image == image) {
                it.remove();
                break;
            }
        }
        _queue.add(new Group(image, url, null, reflection, cacheMemory, cacheSD));
        loadNext();
    }

    /**
     * Moves the disk root to Android/data/<package>/ImageLoader; the dots of the package name are
     * dropped when paths are built.
     */
    public void setContext(Context context) {
    	mContext = context;
    	STORAGE_DIRECTORY =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"+ mContext.getPackageName()+"/ImageLoader";
    }

    /**
     * Held only softly; clearQueue also drops it.
     */
    public void setMissingBitmap(Bitmap bitmap) {
        _missing = new SoftReference<Bitmap>(bitmap);
    }

    /**
     * No context: no fade, and mContext becomes null.
     */
    public void load(ImageView image, String url, boolean cacheMemory, boolean cacheSDCard) {
        this.load(image, url, cacheMemory, cacheSDCard, null);
    }

    /**
     * Memory hit: set at once. Disk hit: put in memory and set. Miss: blanks the view and queues a
     * download without reflection. The fade runs only on a memory miss with a context. mContext is
     * overwritten even with null, and convertDipToPixel uses it later.
     */
    public void load(ImageView image, String url, boolean cacheMemory, boolean cacheSDCard, Context context) {
        mContext = context;
        if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null) {
            image.setImageBitmap(_urlToBitmap.get(url).get());
            ((BitmapDrawable) (image.getDrawable())).setAntiAlias(true);
        } else {
            Bitmap bitmap = getCacheBitmap(url);
            if (bitmap == null) {
                image.setImageBitmap(null);
                queue(image, url, false, cacheMemory, cacheSDCard);
            } else {
                _urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
                image.setImageBitmap(bitmap);
                ((BitmapDrawable) (image.getDrawable())).setAntiAlias(true);
            }
            if(context != null) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                fadeInAnimation.setDuration(1500);
                image.setAnimation(fadeInAnimation);
            }
        }
        // Changes the disk root to <external>/<package> for later calls; the lookup above already
        // used the previous root.
        if(cacheSDCard && mContext != null)
        {
        	_instance.STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/"+mContext.getPackageName();
        }

    }

    /**
     * Deduplicates with ==, so only a request holding the same String object is replaced. Handler
     * requests cache in memory only.
     */
    public void queue(Handler refresher, String url) {
        Iterator<Group> it = _queue.iterator();
        while (it.hasNext()) {
            if (it.next().url == url) {
                it.remove();
                break;
            }
        }
        _queue.add(new Group(null, url, refresher, false, true, false));
        loadNext();
    }
    /**
     * Like the five-argument load, but passes reflection to queue. A memory or disk hit is used as
     * stored, reflected or not.
     */
    public void load(ImageView image, String url, boolean reflection, boolean cacheMemory, boolean cacheSDCard, Context context) {
        mContext = context;
        if (_urlToBitmap.get(url) != null && _urlToBitmap.get(url).get() != null) {
            image.setImageBitmap(_urlToBitmap.get(url).get());
            ((BitmapDrawable) (image.getDrawable())).setAntiAlias(true);
        } else {
            Bitmap bitmap = getCacheBitmap(url);
            if (bitmap == null) {
                image.setImageBitmap(null);
                queue(image, url, reflection,cacheMemory, cacheSDCard);
            } else {
                _urlToBitmap.put(url, new SoftReference<Bitmap>(bitmap));
                image.setImageBitmap(bitmap);
                ((BitmapDrawable) (image.getDrawable())).setAntiAlias(true);
            }
            if(context != null) {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
                fadeInAnimation.setDuration(1500);
                image.setAnimation(fadeInAnimation);
            }
        }
        if(cacheSDCard && mContext != null)
        {

        	_instance.STORAGE_DIRECTORY = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/"+mContext.getPackageName();
        }

    }
    /**
     * One pending or in-flight request: image is null for Handler requests and refresher is null
     * for view requests.
     */
    private class Group {
        public ImageView image;
        public String url;
        public Handler refresher;
        public boolean reflection;
        public boolean cacheMemory;
        public boolean cacheSD;
        public Group(ImageView image, String url, Handler refresher, boolean reflection, boolean cacheMemory, boolean cacheSD) {
            this.image = image;
            this.url = url;
            this.reflection = reflection;
            this.refresher = refresher;
            this.cacheMemory=  cacheMemory;
            this.cacheSD=cacheSD;
        }
    }
}
