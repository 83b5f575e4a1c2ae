/*
 * Checks a server-hosted version description against the installed version, asks the user to
 * confirm, then downloads and installs the new APK. checkUpdate calls isUpdate, which fetches and
 * parses the description into hashMap. If the server version is newer, a MessageFragment is shown;
 * its OK result opens a progress dialog and starts downloadApkThread. That thread writes the file
 * and posts messages to handler, which updates the progress views and calls installAPK when the
 * download ends. hashMap, fileSavePath, progress and cancelUpdate are shared between the UI thread
 * and the download thread, so isUpdate must have filled hashMap before any download step runs.
 */
package com.velberel.debude.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velberel.debude.R;
import com.velberel.debude.fragment.MessageFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UpdateVersionService {
	private String fileSavePath;
	/**
	 * Written by the download thread after every read and read by handler when a DOWN message
	 * arrives.
	 */
	private int progress;// 文件下载百分比
	/**
	 * Set by the dialog's Cancel button; the download loop tests it only after writing a chunk, so
	 * one more chunk may still be written.
	 */
	private boolean cancelUpdate = false;
	private Context context;

	private ProgressBar progressBar;
	private Dialog downLoadDialog;
	private TextView textView;
	/**
	 * Both codes travel in msg.obj rather than msg.what, and handler unboxes them from there.
	 */
	private static final int DOWN = 1;// 正在下载
	private static final int DOWN_FINISH = 0;// 完成下载

	private String updateVersionXMLPath;
	/**
	 * Holds the keys "verson", "describe", "url" and "name" from the server description; it stays
	 * null when the first fetch or parse fails, which checkUpdate reports as a failed check.
	 */
	private HashMap<String, String> hashMap;
	private String tag="UpdateVersionService";

	public UpdateVersionService(String updateVersionXMLPath, Context context,FragmentManager fragmentManager) {
		this.updateVersionXMLPath = updateVersionXMLPath;
		this.context = context;
		this.fragmentManager=fragmentManager;
	}
	private FragmentManager fragmentManager;

	/**
	 * Order matters: isUpdate fills hashMap first, so the null test afterwards tells a failed
	 * check apart from an up-to-date one.
	 */
	public void checkUpdate() {
		  if(isUpdate()){
			  showUpdateVersionDialog();
		  }
		  else if(hashMap==null){
			  Common.Toast(context, "检查更新失败，请稍后重试");
		  }
		  else{
			  Common.Toast(context, "已经是新版本");
		  }
		
	}

	
	private void showUpdateVersionDialog(){
		 MessageFragment mMessageFragment=new MessageFragment();
		 Bundle bundle=new Bundle();
		 bundle.putString("content",hashMap.get("describe").toString());
		 bundle.putString("title", "发现新版本：v"+hashMap.get("verson")+"");
		 bundle.putString("submit", "现在更新");
		 bundle.putString("cancel","稍后更新");
		 mMessageFragment.setOnResultListener(new OnItemMsgResultListener());
		 mMessageFragment.setArguments(bundle);
		 mMessageFragment.show(fragmentManager, "");
		
	}
	/**
	 * Only Activity.RESULT_OK starts the download; any other result code closes the prompt with no
	 * further action.
	 */
	class OnItemMsgResultListener implements MessageFragment.OnMsgResultListener{
		

		public OnItemMsgResultListener() {

		}
		@Override
		public void onResultFun(int resultCode) {
			if(resultCode==Activity.RESULT_OK){
				 showDownloadDialog();
			}

		}

	}
	/**
	 * The progressBar and textView fields must be assigned here before downloadApk starts, because
	 * handler writes to them as soon as the first DOWN message arrives.
	 */
	protected void showDownloadDialog() {
		/*
		 * 创建生成对话框构造器，softupdate_progress布局文件
		 */
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	
		builder.setTitle("正在更新");

		builder.setMessage("稍等片刻...");
		final LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.softupdate_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.update_progress);
		textView = (TextView) v.findViewById(R.id.update_percent);
		builder.setView(v);
		/*
		 * 取消事件的处理
		 * 
		 */
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();
				// After cancelling, the loop exits without posting DOWN_FINISH, so installAPK is
				// never reached.
				cancelUpdate = true;
			}
		});

		/*
		 * 显示对话框
		 */
		downLoadDialog = builder.create();

		downLoadDialog.show();

		/*
		 * 下载APK线程
		 */
		downloadApk();
	}

	/*
	 * 开启新线程执行下载任务
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	/**
	 * Versions are compared as doubles; for example, installed 1.2 against server "1.3" gives
	 * true, and equal versions give false. Fetch or parse exceptions are only printed, so hashMap
	 * keeps its previous value.
	 */
	private boolean isUpdate() {
		double versionCode = Common.getVersionId(context);
		Log.v(tag, "当前版本号："+versionCode);
		try (InputStream inputstream = HttpUtil.getrequest(this.updateVersionXMLPath).getContent()) {
			// 解析xml文件 将xml文件里面的内容读取到hashmap中
			hashMap = Common.parseXml(inputstream);
		} catch (Exception e) {
			e.printStackTrace();
		}

		boolean flag=false;
		if (hashMap != null) {
			double serverCode = Double.parseDouble(hashMap.get("verson"));
			if (serverCode > versionCode) {
				flag=true;
			} else {
				flag=false;
			}
		} 

		return flag;

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this service, so
	 * the progress views are only touched on that thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch ((Integer) msg.obj) {

			case DOWN:
				progressBar.setProgress(progress);
				textView.setText("下载进度  " + progress + "%");
				break;

			case DOWN_FINISH:

				Common.Toast(context, "文件下载完成,正在安装更新");

				installAPK();

				break;

			default:

				break;

			}

		}

	};

	/**
	 * 
	 * 下载apk的线程
	 * 
	 */
	public class downloadApkThread extends Thread {

		@Override
		public void run() {

			super.run();

			// 判断SD卡是否存在
			try {

				// Without mounted external storage, the thread ends without downloading, and no
				// message is posted.
				if (Environment.getExternalStorageState().equals(

				Environment.MEDIA_MOUNTED)) {

					String sdpath;
					try {
						sdpath = UpdateVersionService.CreateSaveFile(context);
						fileSavePath = sdpath + File.separator + "download";
					} catch (Exception e) {
						e.printStackTrace();
					}

					URL url = new URL(hashMap.get("url"));

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					conn.setReadTimeout(5 * 1000); // 设置超时间为5秒

					conn.setRequestMethod("GET"); // 设置请求方式为get

					conn.setRequestProperty("Charser", "GBK,utf-8;q=0.7,*;q=0.3");

					// This value is the divisor for the percentage below.
					int length = conn.getContentLength(); // 获取文件大小

					InputStream is = conn.getInputStream(); // 输入流

					File file = new File(fileSavePath); // 建立一个新文件对象

					if (!file.exists()) { // 判断文件是否存在，没有的话就新建

						file.mkdir();

					}

					// Throws IOException when the name from the server resolves outside the
					// download directory; the outer catch then ends the thread.
					File apkFile = getApkFile();

					FileOutputStream fos = new FileOutputStream(apkFile);

					int count = 0;

					byte[] buf = new byte[1024];
					// Reads in chunks of 1024 bytes; with length 10240, after 5 full chunks count
					// is 5120 and progress is 50. A DOWN message is posted for every read,
					// including the last.
					do {
						int numread = is.read(buf); // 读取阶段信息

						count += numread; // 当前读取到字节数

						/*
						 * 计算当前读的百分比
						 * 
						 */
						progress = (int) (((float) count / length) * 100);

						// 更新进度

						Message msg = new Message();
						msg.obj = DOWN;
						handler.sendMessage(msg);

						// read returns -1 at end of stream; the dialog is closed and DOWN_FINISH
						// is posted, so installAPK runs on the handler thread.
						if (numread <= 0) {
							// 下载结束
							downLoadDialog.dismiss();
							Message message = new Message();
							message.obj = DOWN_FINISH;
							handler.sendMessage(message);

							break;

						}

						// The write comes after the end check, so the -1 result of the final read
						// never reaches the file.
						fos.write(buf, 0, numread); // 写入文件

					} while (!cancelUpdate);// 点击取消就停止下载

					fos.close();

					is.close();

				}

			} catch (MalformedURLException e) {

				e.printStackTrace();

			} catch (IOException e) {

				e.printStackTrace();

			}

		}
	}

	/**
	 * 
	 * 安装更新
	 */

	private void installAPK() {

		File apkfile;
		try {
			// Rebuilds the path from fileSavePath and hashMap's "name", so it finds the same file
			// the thread wrote; a missing file makes the method return quietly.
			apkfile = getApkFile();
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if (!apkfile.exists()) {

			return;

		}

		Intent i = new Intent(Intent.ACTION_VIEW);

		System.out.println("filepath=" + apkfile.toString() + "  " + apkfile.getPath());

		// FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");

		context.startActivity(i);

		// Ends this app's process right after handing the APK to the installer.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Builds <fileSavePath>/<name>.apk and requires its canonical path to stay inside the
	 * directory. For dir /cache/download, the name "app" gives /cache/download/app.apk, which is
	 * accepted; "../x" resolves to /cache/x.apk and throws. Appending the separator stops a
	 * sibling such as /cache/download2 from matching the prefix.
	 */
	private File getApkFile() throws IOException {
		File dir = new File(fileSavePath);
		File apk = new File(dir, hashMap.get("name") + ".apk");
		String dirPath = dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)) {
			dirPath = dirPath + File.separator;
		}
		if (!apk.getCanonicalPath().startsWith(dirPath)) {
			throw new IOException("Invalid apk name: " + hashMap.get("name"));
		}
		return apk;
	}

	/*
	 * 
	 * 获取保存文件的缓存目录
	 */
	public static String CreateSaveFile(Context context) throws Exception {
		File file;
		// Prefers the external cache; getExternalCacheDir can return null, hence the second
		// fallback to internal cache.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = context.getExternalCacheDir();
		}
		else {
			file = context.getCacheDir();
		}
		if (file == null) {
			file = context.getCacheDir();// 外部缓存目录不可用
		}
		return file.getPath();

	}

}
