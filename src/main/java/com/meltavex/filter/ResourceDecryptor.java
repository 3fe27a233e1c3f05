/*
 * Loads a raw resource fully into memory, has the native library transform the bytes in place, and
 * returns a new in-memory stream over the result after closing the resource stream.
 */
package com.meltavex.filter;

import android.content.Context;
import android.util.Log;

import com.meltavex.filter.gpuimage.GPUImageNativeLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class ResourceDecryptor
{
	private static byte[] readAllBytes(InputStream inputStream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int len = 0;
		try {
			// Reads 1 KB at a time until read returns -1. On an exception it prints the stack
			// trace and returns the bytes read so far.
			while(-1 != (len = inputStream.read(buffer))) {
				output.write(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output.toByteArray();
	}
	
	public static InputStream openDecryptedRawResource(Context context, int resourceId)
	{
		InputStream is = context.getResources().openRawResource(resourceId);
		byte[] buffer = readAllBytes(is);
		new GPUImageNativeLibrary();
		// decrypts the buffer in place
		GPUImageNativeLibrary.DecryptFile(buffer, buffer.length);
		Log.d("TAG", "byte2 is ** " + buffer.length);
		InputStream newIs = new ByteArrayInputStream(buffer);
		try {
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newIs;
	}
}
