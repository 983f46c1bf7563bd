/*
 * Runs a screen for receiving songs over the local network. It creates songsDir, copies assets
 * there on a background task, starts WebService and shows a URL built from the device's site-local
 * address and port 8889. It also listens for "insertsong" broadcasts, which store the file name in
 * songName and reveal the song name and the re-upload/confirm controls. Re-upload deletes that
 * file from songsDir. onDestroy unregisters the receiver and stops the service.
 */
package cn.welvonia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welvonia.R;
import cn.welvonia.service.nanohttpd.CopyUtil;
import cn.welvonia.service.nanohttpd.WebService;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NanoHttpDActivity extends YYSBaseActivity {

	/**
	 * Built once when the class loads; the trailing slash lets songsDir + songName form a file
	 * path directly.
	 */
	public static final String songsDir = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/sheng/pcsongs/";
	
	private Intent serviceIntent;
	private CopyUtil copyUtil;
	
	private String songName;
	private TextView urlText,songNameText,closeText;
	
	private LinearLayout songNameLayout,songEndLayout;
	
	private Button reupButton,ensureButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.nanohttpd_main);
		
		// Creates the directory up front so the later path checks and deletes work against an
		// existing folder.
		createSongsDir();

		urlText = (TextView) this.findViewById(R.id.urlText);
		
		songNameText = (TextView) this.findViewById(R.id.song_name);
		
		closeText = (TextView) this.findViewById(R.id.clase_page);
		
		songNameLayout = (LinearLayout) this.findViewById(R.id.song_name_layout);
		songEndLayout = (LinearLayout) this.findViewById(R.id.song_end_layout);
		
		reupButton = (Button) this.findViewById(R.id.reup_btn);
		ensureButton = (Button) this.findViewById(R.id.ensure_btn);
		
		copyUtil = new CopyUtil(this);
		
		// The copy runs off the main thread, and the service is started without waiting for it to
		// finish.
		new CopyFileTask().execute();

		serviceIntent = new Intent(this, WebService.class);
		// Needs serviceIntent from the line above and urlText bound earlier, because toggleService
		// reads both.
		toggleService(true);

		registerSongReceiver();
		
		closeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		reupButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// songName holds the name from the last "insertsong" broadcast; deleteSong decides
				// whether that path may be removed.
				deleteSong(songsDir + songName);
			}
		});
		
		ensureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void createSongsDir() {
		File f = new File(songsDir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}
	
	/**
	 * Deletes only an existing, non-directory file that resolves inside songsDir; in any other
	 * case nothing changes and both layouts stay as they are.
	 */
	private void deleteSong(String filePath){
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(isInSongsDir(file) && file.exists() && !file.isDirectory()){
				file.delete();
				songNameLayout.setVisibility(View.GONE);
				songEndLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments are resolved first; for example "../x.mp3"
	 * resolves to the parent "sheng" folder and fails the prefix test. The trailing separator
	 * stops a sibling folder such as "pcsongsX" from matching. An IOException counts as outside.
	 */
	private static boolean isInSongsDir(File file) {
		try {
			String base = new File(songsDir).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * With true, the service starts only when a site-local address exists; otherwise only a Wi-Fi
	 * hint is shown. With false, the service stops and the URL is cleared.
	 */
	public void toggleService(boolean state) {
		if (state) {
			String ip = getLocalIpAddress();
			if (ip != null) {
				this.startService(serviceIntent);
				urlText.setText("http://" + ip + ":8889/");
				
			} else {
				urlText.setText("请检查wifi连接");
			}
		} else {
			this.stopService(serviceIntent);
			urlText.setText("");
		}
	}

	/**
	 * Returns the first site-local address found, walking interfaces and their addresses in
	 * enumeration order; returns null if none exists or the interfaces cannot be listed.
	 */
	private String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (inetAddress.isSiteLocalAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	private BroadcastReceiver songReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("insertsong")) {
				// Becomes null if the broadcast carries no "songName" extra.
				songName = intent.getStringExtra("songName");
				
				songNameLayout.setVisibility(View.VISIBLE);
				songEndLayout.setVisibility(View.VISIBLE);
				songNameText.setText(songName);
			}
		}
	};
	
	public void registerSongReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("insertsong");
		registerReceiver(songReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops broadcast delivery before the service is stopped and urlText is cleared.
		unregisterReceiver(songReceiver);
		toggleService(false);
	}

	
	/**
	 * The String result is always null and no completion callback exists, so nothing observes when
	 * the copy ends.
	 */
	public class CopyFileTask extends AsyncTask<Integer, Void, String> {

		@Override
		protected String doInBackground(Integer... params) {
			// 复制文件
			copyUtil.copyAssetsToExternal();
			return null;
		}
	}
	
}
