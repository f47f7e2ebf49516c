/*
 * Saves a crash report for any uncaught exception and then lets the exception go on as before.
 * install stores the application and the current default handler, then makes the single instance
 * the default handler. On a crash, uncaughtException builds the report text with buildReport,
 * saves it through CrashLogger, and then forwards to the earlier handler or ends the process.
 * install must run before a crash, since both buildReport and the save use the stored application.
 */
package util;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import app.crashlog.CrashLogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Uncaught-exception handler that saves a crash report (app version, device, stack trace) through
 * CrashLogger and then hands the exception on to the handler that was installed before it.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static final CrashHandler INSTANCE = new CrashHandler();

    private Application application;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    /**
     * Becomes the default handler; a second call does nothing.
     */
    public synchronized void install(Application application) {
        // The application field marks the handler as installed, so a second call cannot store this
        // handler as previousHandler and make uncaughtException call itself.
        if (this.application != null) {
            return;
        }
        this.application = application;
        // Read before replacing it, so crashes still reach the handler that was in place before.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Throwable is caught so that a failure while building or saving the report is only logged
        // and the crash is still forwarded below.
        try {
            CrashLogger.saveCrashLog(application, buildReport(thread, throwable));
        } catch (Throwable t) {
            Log.e(TAG, "saving the crash report failed", t);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        } else {
            // With no earlier handler, the process kills itself and exits with a nonzero status so
            // the crashed app does not keep running.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    private String buildReport(Thread thread, Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        try {
            PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
            sb.append("versionCode=").append(info.versionCode).append('\n');
        } catch (Exception e) {
            sb.append("version=unknown\n");
        }
        sb.append("device=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE).append(" (").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("thread=").append(thread.getName()).append("\n\n");
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        sb.append(writer);
        return sb.toString();
    }
}
