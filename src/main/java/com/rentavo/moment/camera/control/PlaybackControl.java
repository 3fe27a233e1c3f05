/*
 * Singleton over the current camera's files client, read by loadPlayback, through which callers
 * list, download, delete and read files and thumbnails and cancel transfers. Each method makes one
 * client call and turns the caught exception types into a default. The boolean methods fall back
 * to false, and getFileList, getThumbnail and getFileData fall back to null, so callers must treat
 * null as failure.
 */
package com.rentavo.moment.camera.control;

import android.util.Log;

import com.icatch.wificam.a.a.j;
import com.icatch.wificam.a.a.n;
import com.icatch.wificam.a.a.o;
import com.icatch.wificam.a.a.y;
import com.rentavo.moment.camera.global.App.GlobalInfo;

import java.util.List;

public class PlaybackControl {
	private static PlaybackControl instance;
	/**
	 * Keeps the client read at the last loadPlayback even if the current camera changes later.
	 */
	private com.icatch.wificam.a.f playback;

	private PlaybackControl() {
	}

	public static PlaybackControl getInstance() {
		if (instance == null) {
			instance = new PlaybackControl();
		}
		return instance;
	}

	/**
	 * Call before the file methods; only cancelTransfer checks playback for null.
	 */
	public void loadPlayback() {
		playback = GlobalInfo.getInstance().getCurrentCamera().getFilesClient();
	}

	/**
	 * With nothing loaded this reports success (true). A caught exception reports failure (false).
	 */
	public boolean cancelTransfer() {
		boolean result = false;
		if (playback == null) {
			return true;
		}
		try {
			result = playback.a();
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		}
		return result;
	}

	public com.icatch.wificam.a.b.f getThumbnail(com.icatch.wificam.a.b.d mFile) {
		com.icatch.wificam.a.b.f thumbnail = null;
		try {
			// The start and end logs bracket the call; a start line with no matching end line
			// means the call threw.
			Log.d("1111", "start cameraPlayback.getThumbnail(file) cameraPlayback="+playback );
			thumbnail = playback.b(mFile);
			Log.d("1111", "end cameraPlayback.getThumbnail(file)");
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.b e) {
			e.printStackTrace();
		}
		return thumbnail;
	}

	public List<com.icatch.wificam.a.b.d> getFileList(com.icatch.wificam.a.b.e playbackFilter) {
		// Stays null when a caught type is thrown, so null signals failure rather than an empty
		// list.
		List<com.icatch.wificam.a.b.d> fileList = null;
		try {
			fileList = playback.a(playbackFilter);

		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (o e) {
			e.printStackTrace();
		} catch (j e) {
			e.printStackTrace();
		}
		return fileList;
	}

	/**
	 * false covers both a refused delete and a caught exception.
	 */
	public boolean deleteFile(com.icatch.wificam.a.b.d mFile) {
		boolean result = false;
		try {
			result = playback.a(mFile);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		}
		return result;
	}

	public boolean downloadFile(com.icatch.wificam.a.b.d mFile, String localPath) {
		boolean result = false;
		try {
			// localPath is passed to the client unchanged; nothing here checks or creates it.
			result = playback.a(mFile, localPath);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		}
		return result;
	}

	public com.icatch.wificam.a.b.f getFileData(com.icatch.wificam.a.b.d mFile) {
		com.icatch.wificam.a.b.f fileData = null;
		try {
			// Catches com.icatch.wificam.a.a.b as getThumbnail does; the other file methods do not
			// catch it.
			fileData = playback.c(mFile);
		} catch (y e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.c e) {
			e.printStackTrace();
		} catch (j e) {
		} catch (n e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.f e) {
			e.printStackTrace();
		} catch (com.icatch.wificam.a.a.b e) {
			e.printStackTrace();
		}
		return fileData;
	}
}
