/*
 * Creates the shared IpDao at process start, loads assets/config.xml into the shared AppConfig and
 * then initialises it. XStream reads the annotated AppConfig and GuideImages types and skips
 * unknown elements. A missing or unreadable file stops startup with IllegalStateException.
 */
package com.telvolio.webapp;

import android.app.Application;

import com.telvolio.webapp.config.AppConfig;
import com.telvolio.webapp.db.IpDao;
import com.telvolio.webapp.modes.GuideImages;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.InputStream;

/**
 * 应用启动：读取 assets/config.xml 到 AppConfig 并初始化
 */
public class MainApplication extends Application {

    public static IpDao ipDao;

    @Override
    public void onCreate() {
        super.onCreate();
        ipDao = new IpDao();
        XStream xStream = new XStream(new DomDriver());
        xStream.processAnnotations(new Class[]{AppConfig.class, GuideImages.class});
        xStream.allowTypes(new Class[]{AppConfig.class, GuideImages.class});
        xStream.ignoreUnknownElements();
        // 每次启动都从配置文件重新读取
        AppConfig.setInstance(null);
        AppConfig config = AppConfig.getInstance(this);
        try (InputStream in = getAssets().open("config.xml")) {
            // Passing config as the root makes XStream write into that object instead of building
            // a new one. Fields the XML does not mention keep the values getInstance gave them.
            xStream.fromXML(in, config);
        } catch (IOException e) {
            throw new IllegalStateException("assets/config.xml can't be read", e);
        }
        // Runs only after the XML has been applied, so init sees the values from the file.
        config.init(this);
    }
}
