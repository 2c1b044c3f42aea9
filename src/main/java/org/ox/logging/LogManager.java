/*
 * Handles remote log-collection commands. On an expiry event it asks the server for a pending
 * command and deletes log files older than three days. A command carries an app id, device id,
 * user id and time range. If these match this install, each log file in the range is uploaded as
 * multipart form data and deleted once the server answers with code 00000. A single lazily created
 * instance is shared through getInstance.
 */
package org.ox.logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.braretro.ExpiryListener;
import org.json.JSONException;
import org.json.JSONObject;
import org.ox.sdk.Logger;
import org.ox.sdk.SdkConfig;
import org.ox.a.cache.ConfigManager;
import org.ox.a.http.HttpRequest;
import org.ox.a.http.HttpRequests;
import org.ox.a.http.HttpResponse;
import org.ox.a.http.ResponseCallback;
import org.ox.sdk.util.DateUtils;
import org.ox.sdk.util.FileHelper;
import org.ox.sdk.util.JsonUtils;

import com.obnolio.loginmobileauth.util.DeviceUtil;

public class LogManager implements ExpiryListener {

    private static LogManager instance;

    /**
     * The instance is created on the first call, and the constructor ignores the context argument.
     */
    public static LogManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogManager(context);
        }

        return instance;
    }

    private LogManager(Context context) {
    }

    @Override
    public void onExpired(String key, Object value, long time) {
        // fetchCommands runs through the callback-based execute, so pruning starts without waiting
        // for the command response.
        this.fetchCommands();
        this.deleteExpiredFiles(3);
    }

    /**
     * The cutoff is now minus the given days. With 3, any file last modified more than three days
     * ago is deleted. Any exception, such as a null listing for a missing directory, is ignored.
     */
    private void deleteExpiredFiles(int days) {
        try {
            File[] files = Logger.getLogDir().listFiles();
            Date cutoff = DateUtils.addDays(new Date(), -days);
            int count = files.length;

            for (int index = 0; index < count; ++index) {
                File file = files[index];
                long lastModified = file.lastModified();
                if (lastModified < cutoff.getTime()) {
                    FileHelper.delete(file);
                }
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Posts the common params to the command endpoint. Only a JSON response with code 00000
     * reaches handleCommand; errors and unparseable bodies are just logged.
     */
    public void fetchCommands() {
        HashMap params = new HashMap();
        ConfigManager.fillCommonParams(params);
        String url = ConfigManager.getApiUrl("path_command_push");
        url = SdkConfig.withBaseUrl(url);
        HttpRequest request = new HttpRequest();
        request.setPostUrl(url).setJsonBody(new JSONObject(params).toString()).execute(new ResponseCallback() {
            @Override
            public void onError(String code, String message) {
                Logger.recordVerbose("logReport", "command request error", null);
            }

            @Override
            public void onSuccess(HttpResponse response) {
                Logger.recordVerbose("logReport", "command request result" + response.getBody(), null);
                JSONObject result = null;

                try {
                    result = new JSONObject(response.getBody());
                } catch (JSONException e) {
                    Logger.recordVerbose("logReport", "command data cannot be converted to JSONObject", null);
                }

                if (result != null && "00000".equals(result.optString("code"))) {
                    LogManager.this.handleCommand(result);
                }

            }
        });
    }

    /**
     * The command arrives as a JSON string nested inside the result, so it is parsed a second
     * time. Missing fields read as "" or 0, and parse failures are ignored.
     */
    private void handleCommand(JSONObject result) {
        try {
            String commandText = result.optString("command");
            JSONObject command = new JSONObject(commandText);
            String appId = command.optString("app_id");
            String deviceId = command.optString("dev_id");
            long beginTime = command.optLong("begin_time");
            long endTime = command.optLong("end_time");
            String uid = command.optString("u_id");
            Logger.recordVerbose("logReport", "mapIndexCommand: " + command.toString(), null);
            this.uploadMatchingLogs(appId, deviceId, beginTime, endTime, uid);
        } catch (JSONException e) {
            ;
        }

    }

    // Uploads the logs of the given time range if the command targets this app, device and user.
    public void uploadMatchingLogs(String appId, String deviceId, long beginTime, long endTime, String uid) {
        boolean matches = true;
        String localAppId = ConfigManager.getStoredValue("app_id").toString();
        String localDeviceId = DeviceUtil.getDeviceId(ConfigManager.getInstance().getContext());
        String localUid = ConfigManager.getStoredValue("uid").toString();
        // An empty target field acts as a wildcard. A non-empty one must equal the local value.
        // The same rule holds for device and uid.
        if (!"".equals(appId) && !localAppId.equals(appId)) {
            matches = false;
        }

        if (!"".equals(deviceId) && !localDeviceId.equals(deviceId)) {
            matches = false;
        }

        if (!"".equals(uid) && !localUid.equals(uid)) {
            matches = false;
        }

        // The range must have both ends non-zero and begin no later than end. For example, begin 0
        // or begin 5 with end 3 blocks the upload.
        if (beginTime != 0L && endTime != 0L && beginTime <= endTime) {
            ;
        } else {
            matches = false;
        }

        if (matches) {
            this.uploadLogFiles(FileHelper.listFilesInRange(Logger.getLogDir(), beginTime, endTime));
        }

    }

    /**
     * Files are uploaded one after another with the version query appended. Each outcome is only
     * logged.
     */
    public void uploadLogFiles(List<File> files) {
        String url = ConfigManager.getApiUrl("path_upload_log_file");
        url = SdkConfig.withBaseUrl(url);

        for (int index = 0; index < files.size(); ++index) {
            boolean uploaded = uploadFile(url + "?version=2.1.5", files.get(index), true);
            Logger.recordVerbose("file", "load success:" + uploaded, null);
        }

    }

    /**
     * Sends the file bytes under form field logFile, keyed by file name, together with the common
     * params and a timeout argument of 4000. It returns true only when the response code is 00000
     * and the file is then deleted.
     */
    private static boolean uploadFile(String url, File file, boolean deleteAfterUpload) {
        if (file == null) {
            return false;
        } else {
            try {
                HashMap params = new HashMap();
                ConfigManager.fillCommonParams(params);
                Object files = new HashMap();
                HashMap fileContents = new HashMap();
                fileContents.put(file.getName(), readFileBytes(file));
                ((Map) files).put("logFile", fileContents);
                String response = HttpRequests.requestForm(url, createEmptyParams(), params, (Map<String, Map<String, byte[]>>) (files), 4000);
                Logger.recordVerbose("ox", "upLoadLogFile result: " + response, null);
                JSONObject result = JsonUtils.toJsonObject(response);
                if (result != null && "00000".equals(result.opt("code")) && deleteAfterUpload) {
                    return file.delete();
                }
            } catch (Exception e) {
                Log.e("ox", "upLoadLogFile: " + e.getMessage());
            }

            return false;
        }
    }

    private static Map<String, String> createEmptyParams() {
        return new HashMap();
    }

    /**
     * Files longer than Integer.MAX_VALUE bytes return null. Otherwise the loop reads until the
     * buffer is full or read returns -1. A short read throws IOException, and the stream is closed
     * in every case.
     */
    private static byte[] readFileBytes(File file) throws IOException {
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            System.out.println("file too big...");
            return null;
        } else {
            FileInputStream stream = new FileInputStream(file);
            try {
                byte[] bytes = new byte[(int)length];

                int offset;
                int read;
                for (offset = 0; offset < bytes.length && (read = stream.read(bytes, offset, bytes.length - offset)) >= 0; offset += read) {
                    ;
                }

                if (offset != bytes.length) {
                    throw new IOException("Could not completely read file " + file.getName());
                } else {
                    return bytes;
                }
            } finally {
                stream.close();
            }
        }
    }
}
