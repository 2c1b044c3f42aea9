/*
 * Static logging for the SDK, sent to Android's log when enabled and to an encrypted file under
 * the app cache. writeLog formats a timestamped entry, Base64-encodes it and encrypts that text
 * with AesCrypto. It appends the result to a file named from the current millisecond and the
 * device id, inside a folder for the day. Error methods write the file entry even when enabled is
 * false, and debug methods only when it is true. The inner and record methods skip Android's log.
 * Failures are caught and passed to recordVerbose, which reaches only the empty onWrite hook.
 */
package org.ox.sdk;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.ox.a.cache.ConfigManager;
import org.ox.sdk.util.crypto.AesCrypto;

import com.obnolio.loginmobileauth.util.DeviceUtil;

public class Logger
{
    private static boolean enabled = true;

    public static void debugTagged(String info, String content){
        if(enabled) {
            Log.d("OxLogger", "[" + info + "] " + content);
            Logger.writeLog("debug", info, content, null);
        }
    }

    public static void debug(String content){
        if(enabled) {
            Log.d("OxLogger", content);
            Logger.writeLog("debug", "", content, null);
        }
    }

    public static void error(String info, String content, Throwable ex){
        if(enabled) {
            Log.e("OxLogger", "[" + info + "] " + content, ex);
        }
        // Outside the enabled check, so errors reach the file even when Android logging is off.
        Logger.writeLog("error", info,content,ex);
    }

    public static void errorTagged(String info, String content){
        if(enabled) {
            Log.e("OxLogger", "[" + info + "] " + content);
        }
        Logger.writeLog("error", info, content, null);
    }

    public static void logInner(String info, String content){
        Logger.writeLog("inner", info, content, null);
    }

    public static void logOx(String content)
    {
        Logger.writeLog("inner", "ox", content, null);
    }

    public static void recordError(String info, String content, Throwable ex){
        Logger.writeLog("error", info, content, ex);
    }

    public static void recordVerbose(String info, String content, Throwable ex){
        Logger.onWrite("V", info, content, ex);
    }

    /**
     * Being synchronized serialises writers, so two entries in the same millisecond append to the
     * same file one after the other instead of interleaving.
     */
    private static synchronized void writeLog(String level, String info, String content, Throwable ex)
    {
        Logger.onWrite(level, info, content, ex);
        PrintStream printStream = null;
        try {
            printStream = Logger.openLogStream();
            Date now = new Date();
            if(printStream != null){
                // The entry reads [date time][level][info]content, then a space and the stack
                // trace if there is one; %tF and %tT both format the same Date.
                String entry = String.format(Locale.SIMPLIFIED_CHINESE, "[%tF %tT][%s][%s]%s %s",
                        now, now, level, info, content, Logger.stackTraceOf(ex));
                // getBytes uses the platform default charset, and the Base64 text, not the raw
                // bytes, is what gets encrypted.
                byte[] bytes = entry.getBytes();
                String enc = Base64.encodeToString(bytes, Base64.NO_WRAP);
                enc = AesCrypto.encrypt(enc);
                printStream.print(enc);
            }
            if(printStream != null)
                printStream.close();
        }catch (Exception ex2){
            // recordVerbose goes only to onWrite, so a failed write cannot recurse back into
            // writeLog.
            Logger.recordVerbose("", "write Exception", ex2);
        }
    }

    /**
     * Empty hook called for every entry, including the verbose ones that never reach the file.
     */
    private static void onWrite(String level, String info, String content, Throwable ex)
    {

    }

    public static PrintStream openLogStream() {
        PrintStream printStream = null;
        try {
            File file = Logger.getLogDir();
            // One folder per local day, named in yyyyMMdd form and created on demand.
            SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMdd");
            String day = simpleDateFormat.format(new Date());
            file = new File(file, day);
            if(!file.exists())
                file.mkdirs();
            long tick = new Date().getTime();
            // Each millisecond gets its own file name, so calls in different milliseconds write to
            // different files. Both getLogDir and the device id read the Context from
            // ConfigManager, and any exception there is caught below, which drops the entry.
            String name = String.valueOf(tick) + "-" + DeviceUtil.getDeviceId(ConfigManager.getInstance().getContext()) + ".log";
            file = new File(file, name);
            // Append mode with autoflush lets a second entry in the same millisecond extend the
            // existing file.
            FileOutputStream fileOutputStream = new FileOutputStream(file, true);
            printStream = new PrintStream(fileOutputStream, true);
        }catch (Exception ex2){
            Logger.recordVerbose("", "PrintStream Exception", ex2);
        }
        return printStream;
    }

    public static File getLogDir() {
        Context context = ConfigManager.getInstance().getContext();
        File cacheDir = context.getCacheDir();
        File dir = new File(cacheDir, "oxLog/");
        if(!dir.exists())
            dir.mkdirs();
        return dir;
    }

    private static String stackTraceOf(Throwable throwable)
    {    // 获取 throwable 输出流
        StringBuffer sf = new StringBuffer();
        // Null gives an empty string, so entries without an exception end with a trailing space
        // after the content.
        if(throwable == null)
            return "";

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        printWriter.close();
        String stackTrace = writer.toString();
        sf.append(stackTrace);
        return sf.toString();
    }
}
