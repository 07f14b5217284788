/*
 * Renders text as a QR code bitmap. QRCodeWriter builds a BitMatrix at the requested size using
 * the UTF-8 character set, and each module is copied into an ARGB pixel array, black where the bit
 * is set and white otherwise.
 */
package cc.xiaoxi.sm_mobile.view.zxing.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import cc.xiaoxi.sm_mobile.utils.LogUtil;

/**
 * 二维码生成
 */
public class QRUtil {

    /**
     * 生成二维码图片（白底黑码）
     *
     * @param content 二维码内容
     * @param width   宽
     * @param height  高
     * @return 二维码图片，内容为空或生成失败时返回null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets text outside ISO-8859-1, such as Chinese, be encoded as bytes that a
            // scanner can decode.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The size is read back from the matrix instead of taken from width and height,
            // because the writer can return a larger matrix when the code does not fit the
            // requested size.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            LogUtil.i("createQRImage:" + e);
            return null;
        }
    }
}
