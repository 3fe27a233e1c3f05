/*
 * Writes a text report for an uncaught exception and then ends the process. install keeps a
 * Context, saves the previous default handler and makes the shared instance the new default.
 * uncaughtException passes through handleCrash, which prints the trace, calls saveCrashReport and
 * kills the process after a one-second pause. saveCrashReport builds the report in memory (stack
 * traces, app version, crash time and the values of Build's declared fields) and appends it to a
 * timestamped file.
 */
package com.rentavo.moment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;
	
	/**
	 * Creates the shared instance on the first call; every later call returns that same object.
	 */
	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 保存错误信息到文件中 */
	public static void saveCrashReport(Context ctx, Throwable ex) {
		String reportFileDir = "/sdcard/SimTooDrone";
		File reportDir = new File(reportFileDir);
		if (!reportDir.exists()) {
			reportDir.mkdir();
		}


		StringWriter info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		ex.printStackTrace(printWriter);
		// Each cause in the chain is printed after the outer trace, outermost first.
		Throwable cause = ex.getCause();
		while (cause != null)
		{
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		try
		{
			PackageManager pm = ctx.getPackageManager();
			// The stored Context supplies the package name; if the lookup fails it is logged and
			// the report is written without version lines.
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null)
			{
				printWriter.append("\r\n" + pi.versionName);
				printWriter.append("\r\nversionCode=" + pi.versionCode);


			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e("CrashHandler", "Error while collect package info", e);
		}

		long timestamp = System.currentTimeMillis();
		printWriter.append("\r\ncrashTime=" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(timestamp));

		// Fields are read by reflection with get(null), so only static values print; a field that
		// fails is logged and skipped without stopping the loop.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields)
		{
			try
			{
				field.setAccessible(true);
				printWriter.append("\r\n" + field.getName() + ": " + field.get(null));
			}
			catch (Exception e)
			{
				Log.e("CrashHandler", "Error while collect crash info", e);
			}
		}

		String result = info.toString();
		printWriter.close();


		// 保存文件
		try
		{
			// The name carries its own timestamp at one-second resolution, so a second report in
			// the same second gets the same name and append mode adds it to that file.
			File f = new File(reportDir, createReportFileName());
			FileWriter fw = new FileWriter(f, true);
			try
			{
				fw.write(result);
				fw.flush();
			}
			finally
			{
				fw.close();
			}
		}
		catch (Exception e)
		{
			Log.e("CrashHandler", "an error occured while writing report file...", e);
		}
	}
	
	
	/**
	 * A null throwable skips the report but still returns true.
	 */
	private boolean handleCrash(Throwable ex) {
		if (ex == null) {
			return true;
		}
		ex.printStackTrace();
		saveCrashReport(context, ex);
		
		try {
			Thread.sleep(1000L);
		} catch (Exception e) {
			 e.printStackTrace();
		}
		
		 Process.killProcess(Process.myPid());  
		return true;
	}

	/**
	 * Produces crash-<yyyy_MM_dd_HH_mm_ss>.txt from the current time.
	 */
	public static String createReportFileName() {
		long timestamp = System.currentTimeMillis();
		return "crash-" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(timestamp)+ ".txt";
	}

	/**
	 * Must run before a crash to catch it; the Context kept here is what saveCrashReport uses for
	 * its package lookup.
	 */
	public void install(Context ctx) {
		this.context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (!handleCrash(ex) && defaultHandler != null) {
            //交给系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            //自己处理
            System.exit(16);
        }
	}
}
