package com.qualatec.bpmbase;

import cn.finalteam.galleryfinal.b_2;
import cn.finalteam.galleryfinal.w;

import com.qualatec.bpmbase.util.ApkInstaller;
import com.qualatec.bpmbase.util.ImageLoader;

import java.io.File;

public class AppContext extends PathUtil {

    private void initGallery() {
        w functionConfig = new w.a_2()
                .a();
        b_2.a_2 builder = new b_2.a_2(getApplicationContext(),new ImageLoader(), functionConfig);
        builder.a(new File(PathUtil.getPath("/Temporary/")));
        builder.b(new File(PathUtil.getPath("/Temporary/")));
        cn.finalteam.galleryfinal.e.a(builder.a());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        d.a.d_2.a_2.a(false);
        ApkInstaller.debug = false;
        initGallery();
    }
}
