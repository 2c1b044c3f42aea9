/*
 * Builds the signed JSON request body for a configuration lookup. buildConfigRequest gathers a
 * timestamp, random client state and device model, nests them with the caller's values under
 * msgReq, msgHeader and msgBody, and signs them with buildSignString, which wraps the fields in
 * the app key and hashes the result through md5. The sign is computed from the same variables
 * written into msgBody.
 */
package com.obnolio.loginmobileauth.util;

import android.os.Build;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ParamsUtil {

    public static String buildConfigRequest(String appId, String appKey,String userIp, String userImei, String userImsi, String packageName) throws JSONException {
        String systemTime = DeviceUtil.getTimestamp();
        // Placeholders keep the body and sign from carrying empty values if a helper or
        // Build.MODEL yields nothing.
        if(TextUtils.isEmpty(systemTime)) {
            systemTime = "1234";
        }

        String uuid = DeviceUtil.generateUuid();
        if(TextUtils.isEmpty(uuid)) {
            uuid = "uuid";
        }

        String ua = Build.MODEL;
        if(TextUtils.isEmpty(ua)) {
            ua = "ua";
        }

        JSONObject msgReqObj = new JSONObject();
        JSONObject msgReqObject = new JSONObject();
        JSONObject msgHeaderObject = new JSONObject();
        msgHeaderObject.put("msgType", "config4appidReq");
        msgHeaderObject.put("version", "1.0");
        msgHeaderObject.put("appType", "100");
        msgHeaderObject.put("appId", appId);
        JSONObject msgBodyObject = new JSONObject();

        msgBodyObject.put("systemTime", systemTime);
        msgBodyObject.put("userIP", userIp);
        msgBodyObject.put("userIMEI", userImei);
        msgBodyObject.put("userIMSI", userImsi);
        msgBodyObject.put("uaType", "1");
        msgBodyObject.put("ua", ua);
        msgBodyObject.put("packageName", packageName);
        msgBodyObject.put("clientState", uuid);
        msgBodyObject.put("ext", "key:1");

        // Type 1 selects the field set matching this body; the old-app, operator and capability
        // arguments are unused there, so null is passed, and ext and uaType repeat the literals
        // written above.
        String sign = buildSignString(1, userIp, ua, userImei, userImsi, "key:1", uuid, systemTime, packageName, null, null, null, null, appKey);
        msgBodyObject.put("sign", sign);

        msgReqObject.put("msgHeader", msgHeaderObject);
        msgReqObject.put("msgBody", msgBodyObject);
        msgReqObj.put("msgReq", msgReqObject);
        return msgReqObj.toString();
    }

    /**
     * StringBuilder appends null values as the text null. Pairs have no separator, so for key K
     * the type 1 input reads KclientState=<state>ext=key:1packageName=... and ends in K.
     */
    public static String buildSignString(int type, String ip, String userAgent, String imei, String imsi, String ext, String state, String currentDateTime, String packageName, String oldAppId, String oldAppKey, String operatorType, String capabilityType, String appKey) {
        StringBuilder sb = new StringBuilder();
        if (type == 1) {
            // 参数按key的字典顺序以key=value的形式拼接，头尾各加上appKey，再取MD5（大写）
            sb.append(appKey);
            sb.append("clientState").append("=").append(state);
            sb.append("ext").append("=").append(ext);
            sb.append("packageName").append("=").append(packageName);
            sb.append("systemTime").append("=").append(currentDateTime);
            sb.append("ua").append("=").append(userAgent);
            sb.append("uaType").append("=").append("1");
            sb.append("userIMEI").append("=").append(imei);
            sb.append("userIMSI").append("=").append(imsi);
            sb.append("userIP").append("=").append(ip);
            sb.append(appKey);
        } else {
            // 参数按key的字典顺序以key=value的形式拼接，头尾各加上appKey，再取MD5（大写）
            sb.append(appKey);
            // Any type other than 1 omits ua, uaType, IMEI and IMSI and adds capabilityType,
            // oldAppId, oldAppKey and operatorType.
            sb.append("capabilityType").append("=").append(capabilityType);
            sb.append("clientState").append("=").append(state);
            sb.append("ext").append("=").append(ext);
            sb.append("oldAppId").append("=").append(oldAppId);
            sb.append("oldAppKey").append("=").append(oldAppKey);
            sb.append("operatorType").append("=").append(operatorType);
            sb.append("packageName").append("=").append(packageName);
            sb.append("systemTime").append("=").append(currentDateTime);
            sb.append("userIP").append("=").append(ip);
            sb.append(appKey);
        }
        return md5(sb.toString());
    }

    public static String md5(String sourceStr) {
        // Empty or null input returns an empty string without hashing.
        if (TextUtils.isEmpty(sourceStr)) {
            return "";
        }
        LogUtil.info("ParamsUtils", "md5 before");
        String result = "";
        try {
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sourceStr.getBytes());
            for (byte b : digest) {
                // b & 255 lifts the signed byte into 0 to 255 and single digits get a leading
                // zero, e.g. byte -1 becomes ff and byte 10 becomes 0a, giving 32 hex characters.
                String hexString = Integer.toHexString(b & 255);
                if (hexString.length() == 1) {
                    result = result + "0" + hexString;
                } else {
                    result = result + hexString;
                }
            }
            String uppercase = result.toUpperCase();
            LogUtil.info("ParamsUtils", "md5 after " + uppercase);
            return uppercase;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return result;
        }
    }

}
