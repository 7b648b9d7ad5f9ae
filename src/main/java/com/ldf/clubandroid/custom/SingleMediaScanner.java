package com.ldf.clubandroid.custom;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Has the media scanner add one downloaded file to the gallery, then lets go of the scanner.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	private final MediaScannerConnection connection;
	private final File file;

	public SingleMediaScanner(Context context, File file) {
		this.file = file;
		connection = new MediaScannerConnection(context, this);
		// Creating the object is all it takes. The scan starts once the service connects.
		connection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// With a null MIME type, the scanner goes by the file's extension.
		connection.scanFile(file.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each instance serves exactly one file, so the connection is closed after it.
		connection.disconnect();
	}
}
