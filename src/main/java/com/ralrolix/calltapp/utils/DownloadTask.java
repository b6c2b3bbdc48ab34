/*
 * Downloads a file from the URL passed to execute into external storage under the fixed fileName,
 * then opens it with the system package installer. onPreExecute runs on the UI thread, where it
 * takes a partial wake lock and shows a horizontal progress dialog. doInBackground streams the
 * response in 1 KB chunks and publishes percent progress. onPostExecute releases the lock,
 * dismisses the dialog, and either starts installation or, on a null result, requests storage
 * permissions. Every failure returns null: a missing URL, a non-200 response, unmounted storage,
 * an exception or a user cancel. The dialog's cancel listener sets the shared canceled flag, which
 * the download loop polls between chunks.
 */
package com.ralrolix.calltapp.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.ralrolix.calltapp.MainActivity;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "DownloadTask";

    /**
     * Acquired in onPreExecute and released in onPostExecute, so the CPU keeps running while the
     * download proceeds with the screen off.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Non-null only between showProgressDialog and destroyProgressDialog; onProgressUpdate checks
     * for null so updates arriving after dismissal are ignored.
     */
    private ProgressDialog progressDialog;

    private Context context;

    /**
     * Set from the first execute argument inside doInBackground, so redownload can start a new
     * task with the same address.
     */
    private String url;

    /**
     * Path relative to the external storage directory; both the download and the install intent
     * build the file from it, so they point at the same file.
     */
    private String fileName;

    private String versionName;

    /**
     * Written by the dialog's cancel listener on the UI thread and read by the download loop on
     * the worker thread.
     */
    private boolean canceled = false;

    public DownloadTask(Context context, String fileName, String versionName) {
        this.context = context;
        this.fileName = fileName;
        this.versionName = versionName;
    }

    /**
     * 重新开始下载
     */
    public void redownload() {
        // A new task is built because an AsyncTask instance can be executed only once; it reuses
        // url, which holds a value only once this task's doInBackground has run.
        new DownloadTask(context, fileName, versionName).execute(url);
    }

    /**
     * 下载完成，开始安装
     */
    private void update() {
        // Builds a view intent with the package-archive MIME type so the system installer handles
        // the downloaded file.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(Environment.getExternalStorageDirectory(), fileName);

        Uri data = Uri.fromFile(file);
        // 7.0以上通过FileProvider创建一个 content类型的Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The read grant lets the installer open the content Uri produced below, which points
            // into this app's provider.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            data = FileProvider.getUriForFile(context, "com.ralrolix.calltapp.demo.fileprovider", file);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");

        context.startActivity(intent);
    }

    /**
     * 从 HTTP 请求头解析出服务端附带的下载文件名
     * @param urlConnection HTTP连接
     * @return 文件名
     */
    private String parseFileName(HttpURLConnection urlConnection) {
        // A null connection yields null, as does any header or decoding problem caught below.
        if (urlConnection == null) {
            return null;
        }
        String fileName = null;
        try {
            // A missing header leaves null here, and URLDecoder.decode then throws, so the catch
            // turns it into a null result.
            String headerFileName = urlConnection.getHeaderField("Content-Disposition");

            headerFileName = URLDecoder.decode(headerFileName, "utf-8");
            // The greedy leading .* with matches() captures everything after the last "fileName="
            // to the end, case-sensitively; for example, "attachment; fileName=app.apk" yields
            // "app.apk".
            Matcher matcher = Pattern.compile(".*fileName=(.*)").matcher(headerFileName);
            if (matcher.matches()) {
                fileName = matcher.group(1);
            }
        } catch (Exception e) {
            Log.e(TAG, "文件名解析异常");
            Log.e(TAG, e.getMessage());
        }
        return fileName;
    }

    /**
     * 呈现下载进度条对话框
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(MainActivity.mainActivityContext);
        String title ;
        if ( versionName != null && ! versionName.isEmpty() ) {
            title = "正在下载电话圈(" + versionName + ")";
        } else {
            title = "正在下载电话圈";
        }
        progressDialog.setTitle(title);
        // Max of 100 matches the percent values that doInBackground publishes.
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back can cancel the dialog but touches outside cannot; cancelling only raises the flag,
        // so the worker stops at its next chunk.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
            }
        });
        progressDialog.show();
    }

    /**
     * 销毁下载进度条对话框
     */
    private void destroyProgressDialog() {
        // The null check makes a second call do nothing, as when onDenied runs after onPostExecute
        // has already dismissed the dialog.
        if ( progressDialog == null ) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        // Only the first argument is used; a null or empty array goes straight to the null result.
        if (sUrl != null && sUrl.length > 0) {
            try {
                this.url = sUrl[0];
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // A connect or read timeout throws after 30 seconds and ends in the catch, which
                // returns null.
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(30 * 1000);
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // This is -1 when the server sends no length, which turns off the progress
                    // updates in the loop.
                    int contentLength = connection.getContentLength();
                    String sdCard = Environment.getExternalStorageState();
                    File file;
                    boolean exists;
                    if (sdCard.equals(Environment.MEDIA_MOUNTED)) {
                        file = new File(Environment.getExternalStorageDirectory(), fileName);
                        exists = file.exists();
                    } else {
                        Log.w(TAG, "SD卡未挂载，下载失败");
                        Toast.makeText(context, "SD卡未挂载，不能下载", Toast.LENGTH_LONG).show();
                        return null;
                    }

                    // Parent directories are created only when the file is new; FileOutputStream
                    // then creates the file or truncates an existing one.
                    if (!exists) {
                        // 如果父目录不存在，则先创建
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                    }

                    input = connection.getInputStream();
                    output = new FileOutputStream(file);

                    byte data[] = new byte[1024];
                    long total = 0;
                    int count;
                    while ((count = input.read(data)) != -1) {
                        // 手动取消了
                        if ( canceled ) {
                            Log.w(TAG, "取消下载更新");
                            input.close();
                            output.close();
                            connection.disconnect();
                            return null;
                        }

                        total += count;
                        // The percentage is computed in long before the cast; with contentLength
                        // 2048, after two 1024-byte reads total is 2048 and 2048*100/2048 gives
                        // 100.
                        if (contentLength > 0) {
                            publishProgress((int) (total * 100 / contentLength));
                        }
                        output.write(data, 0, count);
                    }
                } else {
                    Log.w(TAG, "链接请求失败: " + sUrl[0]);
                    Log.w(TAG, "Server return response { code: "
                            + connection.getResponseCode() + ", message: "
                            + connection.getResponseMessage() + " }");
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "文件下载出现异常...");
                Log.e(TAG, e.getMessage());
                return null;
            } finally {
                // The finally block runs on every exit, including the early returns; each close
                // has its own try so one failure does not skip the rest.
                if (input != null) {
                    try {
                        input.close();
                    } catch (Exception ignored) {
                        Log.e(TAG, "关闭 InputStream 异常");
                        Log.e(TAG, ignored.getMessage());
                    }
                }

                if (output != null) {
                    try {
                        output.close();
                    } catch (Exception ignored) {
                        Log.e(TAG, "关闭 OutputStream 异常");
                        Log.e(TAG, ignored.getMessage());
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        } else {
            Log.e(TAG, "缺少下载链接, 下载参数异常");
            return null;
        }

        // The only non-null result; onPostExecute treats any non-null value as success.
        return "success";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Tagged with the class name and acquired without a timeout, so it stays held until
        // onPostExecute releases it.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        wakeLock.acquire();
        showProgressDialog();
    }

    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);
        if (wakeLock != null) {
            wakeLock.release();
        }
        destroyProgressDialog();

        // Any null result, whatever its cause, leads to a runtime request for storage read and
        // write access; a grant does not restart the download, it only tells the user to update
        // again.
        if (result == null) {
            Rationale rationale = new Rationale() {
                @Override
                public void showRationale(Context context, Object data, final RequestExecutor executor) {
                    // The rationale dialog's continue button resumes the pending permission
                    // request through executor.execute, and its refuse button cancels it.
                    new AlertDialog.Builder(MainActivity.mainActivity).setTitle("权限设置")
                            .setMessage("更新程序文件需要读写存储权限，拒绝将无法自动更新")
                            .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    executor.execute();
                                    dialog.cancel();
                                }
                            }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executor.cancel();
                            dialog.cancel();
                        }
                    }).create().show();
                }
            };

            AndPermission.with(context).runtime().permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .rationale(rationale)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.d(TAG, permissions.toString());

                            Log.d(TAG, "授权成功，重新开始下载");
                            Toast.makeText(MainActivity.mainActivityContext, "授权成功，请重新更新程序", Toast.LENGTH_LONG).show();
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            Log.d(TAG, permissions.toString());

                            Log.d(TAG, "授权失败，更新失败");
                            // The dialog was already dismissed at the start of onPostExecute, so
                            // this call finds it null.
                            destroyProgressDialog();
                            Toast.makeText(MainActivity.mainActivityContext, "您拒绝了程序请求，停止自动更新", Toast.LENGTH_LONG).show();
                        }
                    }).start();
        } else {
            // Reached only when doInBackground returned its non-null success marker.
            update();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        if (progressDialog != null) {
            // progress[0] is the single percent value that doInBackground passed to
            // publishProgress.
            progressDialog.setProgress(progress[0]);
        }
    }
}
