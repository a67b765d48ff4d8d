/*
 * Provides an ImageView that loads a bitmap from a URL in the background. It shows an optional
 * placeholder from the XML attribute until the load finishes. Each URL is cached as a PNG under
 * cacheDir/imageCache, named by MD5Util.encode of the URL. A readable cached file skips the
 * network. Starting a new load cancels the previous task, and detaching from the window cancels it
 * with interruption. The static DownloadTask holds the view only through a WeakReference and
 * applies the result through a Handler, so a collected view is simply skipped.
 */
package com.sdk.leoapplication.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.sdk.leoapplication.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetImageView extends ImageView {

    private DownloadTask downloadTask;

    public NetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NetImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NetImageView);
        Drawable placeholder = typedArray.getDrawable(R.styleable.NetImageView_placeholder);
        // The TypedArray is recycled once the placeholder drawable has been read from it.
        typedArray.recycle();

        if (placeholder != null) {
            setImageDrawable(placeholder);
        }
    }

    public void setImageUrl(String url) {
        if (downloadTask != null) {
            if (!downloadTask.isCancelled()) {
                // A cancelled AsyncTask skips onPostExecute, so a slow earlier download cannot
                // overwrite the image for the newer URL.
                downloadTask.cancel(false);
            }
        }

        File imageCache = new File(getContext().getCacheDir(), "imageCache");
        downloadTask = new DownloadTask(imageCache.getAbsolutePath(), this);
        downloadTask.execute(url);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (downloadTask != null) {
            // Passing true interrupts the worker, which ends a retry sleep and makes the task
            // return null.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    private static final class DownloadTask extends AsyncTask<String, Void, Bitmap> {

        private final static int COMPLETED = 100;
        private Bitmap mbitmap;

        private String mFolder;

        /**
         * The weak reference lets the view be collected while a download is still running.
         */
        private WeakReference<ImageView> weakReference;

        DownloadTask(String folder, ImageView view) {
            mFolder = folder;
            weakReference = new WeakReference<>(view);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];
            File folderFile = new File(mFolder);
            if (!folderFile.exists()) {
                if (!folderFile.mkdirs()) {
                    LogUtil.d("文件夹创建失败：" + mFolder);
                }
            }
            File cachedImage = new File(folderFile, MD5Util.encode(url));
            // A cached file that decodes is returned without any network access.
            Bitmap image = isImage(cachedImage.getAbsolutePath());
            if (image != null) {
                LogUtil.d("图片已存在：" + cachedImage.getAbsolutePath());
                return image;
            }

            // An unreadable leftover file is deleted and recreated empty before downloading again.
            if (cachedImage.exists()) {
                if (!cachedImage.delete()) {
                    LogUtil.d("文件删除失败：" + cachedImage.getAbsolutePath());
                }
            }

            try {
                if (!cachedImage.createNewFile()) {
                    LogUtil.d("文件创建失败：" + cachedImage.getAbsolutePath());
                }
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.d("文件创建失败：" + cachedImage.getAbsolutePath());
            }

            // There are up to three attempts. A non-200 response retries immediately, while an
            // IOException waits 1000 ms before the next try.
            int count = 3;
            while (count > 0) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        inputStream.close();
                        connection.disconnect();
                        if (bitmap == null) {
                            // If the response cannot be decoded, null is returned without
                            // retrying, and the empty cache file stays until the next load
                            // replaces it.
                            return null;
                        }
                        OutputStream outputStream = new FileOutputStream(cachedImage);
                        // PNG is lossless, so the quality value of 100 has no effect on the
                        // output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                        outputStream.flush();
                        outputStream.close();
                        return bitmap;
                    } else {
                        connection.disconnect();
                        count--;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    count--;

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        return null;
                    }

                    if (count == 0) {
                        LogUtil.d("图片下载失败：" + url);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                ImageView imageView = weakReference.get();
                if (imageView != null) {
                    // The bitmap is kept in a field so that the handler can read it when the
                    // message arrives.
                    mbitmap = bitmap;

                    Message message = Message.obtain();
                    message.what = COMPLETED;
                    handler.sendMessage(message);
                }
            }
        }

        /**
         * A no-argument Handler binds to the Looper of the thread that constructs the task, and
         * handleMessage runs on that Looper.
         */
        private Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == COMPLETED) {
                    ImageView imageView = weakReference.get();
                    if (imageView != null) {
                        imageView.setImageBitmap(mbitmap);
                    }
                }
            }
        };


        private Bitmap isImage(String imagePath) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            // With inJustDecodeBounds set, only the size is read. A width or height of -1 means
            // the file is missing or is not an image.
            if (options.mCancel || options.outWidth == -1 || options.outHeight == -1) {
                return null;
            }
            options.inJustDecodeBounds = false;
            // The second pass performs the full decode, and it runs only after the bounds check
            // passes.
            return BitmapFactory.decodeFile(imagePath, options);
        }
    }

}
