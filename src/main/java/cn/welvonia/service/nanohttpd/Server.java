/*
 * Runs a NanoHTTPD server on port 8889, rooted at the process working directory, with the default
 * request handling. Before handling a request, it broadcasts an "insertsong" intent carrying the
 * base class's uploadedFileName whenever that name is non-blank.
 */
package cn.welvonia.service.nanohttpd;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

public class Server extends NanoHTTPD {

	private Context context;
	

	public Server(Context context) throws IOException {
		super(8889, new File("."));
		this.context = context;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public Response serve(String uri, String method, Properties header, Properties parms, Properties files) {

		if (uploadedFileName != null && uploadedFileName.trim().length() > 0) {
			Intent intent = new Intent();
			intent.setAction("insertsong");
			intent.putExtra("songName", uploadedFileName);
			context.sendBroadcast(intent);
		}
		return super.serve(uri, method, header, parms, files);
	}

}
