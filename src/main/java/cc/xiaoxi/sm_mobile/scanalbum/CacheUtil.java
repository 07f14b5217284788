/*
 * Shows a local image file in a Fresco SimpleDraweeView, with Fresco told to decode it at about
 * 200x200 pixels rather than full size.
 */
package cc.xiaoxi.sm_mobile.scanalbum;

import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * 用 Fresco 显示本地图片（缩略图大小解码，由 Fresco 负责缓存）。
 */
public class CacheUtil {

    /**
     * 缩略图解码的边长（像素）
     */
    private static final int THUMB_SIZE = 200;

    public static void loadCacheBitmap(SimpleDraweeView view, String path) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.fromFile(new File(path)))
                .setResizeOptions(new ResizeOptions(THUMB_SIZE, THUMB_SIZE))
                .build();
        // Passing the old controller lets Fresco reuse it when a view is rebound, for example in a
        // list, instead of building a fresh one each time.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build());
    }
}
