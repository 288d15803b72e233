package com.ixrono.webclient;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.alvetix.publics.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads urlString into the app's files directory as fileName. Success is reported through
 * downloadSucceeded and the callbacks, not through the returned string.
 */
public class DownloadFile extends AsyncTask<String, Integer, String> {
    private ProgressDialog progressDialog;
    private String urlString;
    private String fileName;
    private int fileLength = 0;
    private long totalDownloadedBytes = 0;
    private Context AppContext;
    private boolean downloadSucceeded = false;
    private boolean runAsAPK = false;

    private OnCompletedCallBack onCompleted = null;
    private OnProgressUpdate onProgressUpdated = null;
    private Context mContext = null;
    private TextView txtProgress = null;
    private boolean rewriteFile = false;

    /**
     * Download a file and if needed run it as an apk application.
     *
     * @param progressDialog : to show progressDialog
     * @param urlString      : url of file
     * @param fileName       : name of saved file name.
     * @param runAsAPK       : true = run after download is completed , otherwise false.
     */
    public DownloadFile(ProgressDialog progressDialog, String urlString, String fileName, boolean runAsAPK) {
        this.progressDialog = progressDialog;
        this.urlString = urlString;
        this.fileName = fileName;
        this.runAsAPK = runAsAPK;
        // This constructor needs a non-null dialog. Its context is used for file access and for
        // the install intent.
        this.mContext = progressDialog.getContext();
    }

    /**
     * Download a file and when finished if "onCompleted != null" onCompleted function will be called.
     * @param context "this" of calling Activity or Service
     * @param urlString url of download
     * @param destFileName name of saved file
     * @param onCompleted Callback function when download finished
     */
    public DownloadFile(Context context, String urlString, String destFileName, OnCompletedCallBack onCompleted) {
        this.urlString = urlString;
        this.fileName = destFileName;
        this.onCompleted = onCompleted;
        this.mContext = context;
    }

    /**
     * Download a file and show its progress in a TextView.
     *
     * @param txtProgress       To show progress as text.
     * @param context           "this" of calling Activity or Service
     * @param urlString         url of download
     * @param destFileName      name of saved file
     * @param rewriteIfExistFile : delete existing file and download it again.
     */
    public DownloadFile(TextView txtProgress, Context context, String urlString, String destFileName, boolean rewriteIfExistFile) {
        this.urlString = urlString;
        this.fileName = destFileName;
        this.mContext = context;
        this.txtProgress = txtProgress;
        this.rewriteFile = rewriteIfExistFile;
    }

    public DownloadFile(String urlString, String fileName, Context appContext, boolean runAsAPK) {
        super();
        this.urlString = urlString;
        this.fileName = fileName;
        this.runAsAPK = runAsAPK;
        this.AppContext = appContext;
        this.mContext = appContext;
    }

    public void SetRunAskAPK(boolean value) {
        this.runAsAPK = value;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        try {
            // This path must match where openFileOutput writes, so fileName must be a bare name
            // with no path separator.
            String pathFileName = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
            File file = new File(pathFileName);
            Logger.Log(pathFileName);
            // An existing file counts as a finished download without touching the network, and
            // totalDownloadedBytes stays 0.
            if (file.exists()) {
                if (!rewriteFile) {
                    downloadSucceeded = true;
                    Logger.Log("File Exists.");
                    return "";
                } else
                    file.delete();
            }

            // Fires one update before connecting, so the progress text and the listener show 0 %
            // before the first bytes arrive.
            publishProgress(1);
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            fileLength = connection.getContentLength();
            // download the file
            InputStream input = new BufferedInputStream(url.openStream());
            // private from 24 on, where the installer reads it through FileProvider;
            // before 24 the installer takes only a file:// Uri, so the file must be readable
            FileOutputStream output = mContext.openFileOutput(fileName, Build.VERSION.SDK_INT >= 24 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                if (progressDialog != null)
                    publishProgress((int) (total * 100 / fileLength));
                // Stored before the next publish because onProgressUpdate reads this field, not
                // the published value, for the text and the listener.
                totalDownloadedBytes = total;
                publishProgress(1);
                output.write(data, 0, count);

            }
            output.flush();
            output.close();
            input.close();
            // Set only after all bytes are written and both streams are closed.
            downloadSucceeded = true;
        } catch (Exception e) {
            Logger.e(getClass().getName() + "Exception in DownloadFile: " + urlString);
            Logger.e(getClass().getName() + e.getMessage());
            // a partial file would pass for a finished download next time
            mContext.deleteFile(fileName);
        }
        return null;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(String unused) {
        if (progressDialog != null)
            progressDialog.dismiss();
        if (runAsAPK) {
            try {

                // No install is attempted after a failed download.
                if (downloadSucceeded) {
                    String pathFileName = mContext.getFilesDir().getAbsolutePath() + "/" + fileName;
                    File file = new File(pathFileName);


                    // From 24 on, getUriForFile throws IllegalArgumentException unless a
                    // FileProvider with this authority covers the files directory.
                    final Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
                    final Intent install = new Intent(Intent.ACTION_VIEW);

                    // NEW_TASK lets a non-Activity context start the installer, and the grant lets
                    // the installer read the content Uri.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    if (uri != null) {
                        install.setDataAndType(uri, "application/vnd.android.package-archive");
                        mContext.startActivity(install);
                    } else {
                        Logger.e("File not found.");
                    }
                }
            } catch (Exception e) {
                Logger.e(getClass().getName(), "Exception in DownloadFile run as APK: " + urlString);
                Logger.e(getClass().getName(), e.getMessage());
            }

        }

        // Runs on success and failure alike, after any install attempt.
        if (onCompleted != null)
            onCompleted.onCompletedCallBack(downloadSucceeded, totalDownloadedBytes);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null)
            progressDialog.setProgress(values[0]);

        if (onProgressUpdated != null)
            onProgressUpdated.onProgressUpdated(totalDownloadedBytes, fileLength);

        if (txtProgress != null) {
            // fileLength is 0 before connecting and -1 when unreported, so both cases show 0 %.
            // For example, 300 of 1200 bytes shows 25%.
            if (fileLength > 0) {
                txtProgress.setText("در حال دانلود ..." + (int) ((float) totalDownloadedBytes / fileLength * 100) + "%");
            } else {
                txtProgress.setText("در حال دانلود ..." + 0 + "%");
            }
        }
        Logger.e("Download Progress", totalDownloadedBytes + ", " + fileLength);
    }

    public void addOnProgressUpdated(OnProgressUpdate onProgressUpdated) {
        this.onProgressUpdated = onProgressUpdated;
    }

    public void addOnCompletedCallBack(OnCompletedCallBack onCompleted) {
        this.onCompleted = onCompleted;
    }

    public interface OnCompletedCallBack {
        public void onCompletedCallBack(boolean downloadSucceeded, long downloadedbytes);
    }

    public interface OnProgressUpdate {
        public void onProgressUpdated(long downloadedBytes, long totalbytes);
    }


}
