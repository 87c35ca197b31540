/*
 * Application subclass whose startup initializes the xUtils runtime with logging off, makes
 * CrashHandler the default handler for uncaught exceptions, turns off ApkInstaller debug logging
 * and configures GalleryFinal with an image loader.
 */
package com.qualatec.bpmbase;

import cn.finalteam.galleryfinal.CoreConfig;
import cn.finalteam.galleryfinal.FunctionConfig;
import cn.finalteam.galleryfinal.GalleryFinal;

import com.qualatec.bpmbase.util.ApkInstaller;
import com.qualatec.bpmbase.util.ImageLoader;

import java.io.File;

import org.xutils.x;

public class AppContext extends PathUtil {

    private void initGallery() {
        FunctionConfig functionConfig = new FunctionConfig.Builder()
                .build();
        CoreConfig.Builder builder = new CoreConfig.Builder(getApplicationContext(),new ImageLoader(), functionConfig);
        // Captured photos and the edited-photo cache share the same /Temporary/ folder resolved
        // through PathUtil.
        builder.setTakePhotoFolder(new File(PathUtil.getPath("/Temporary/")));
        builder.setEditPhotoCacheFolder(new File(PathUtil.getPath("/Temporary/")));
        GalleryFinal.init(builder.build());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // xUtils must be initialized before any x.http() request or x.app() lookup made elsewhere.
        x.Ext.init(this);
        x.Ext.setDebug(false);
        CrashHandler.getInstance().register();
        ApkInstaller.debug = false;
        initGallery();
    }
}
