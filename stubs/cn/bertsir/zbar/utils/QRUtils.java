/*
 * Stand-in for zBarLibary's QRUtils (JitPack only). The zbar engine is native; here ZXing core decodes a QR
 * code, a one-dimensional barcode, or a QR code with the second binarizer and more effort. Each takes an image file or a Bitmap and returns null when nothing is found.
 */
package cn.bertsir.zbar.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public class QRUtils {

    private static final QRUtils instance = new QRUtils();

    public static QRUtils getInstance() {
        return instance;
    }

    public String decodeQrCode(String path) throws Exception {
        return decodeQrCode(BitmapFactory.decodeFile(path));
    }

    public String decodeQrCode(Bitmap bitmap) throws Exception {
        return decode(bitmap, new QRCodeReader(), false, null);
    }

    public String decodeBarcode(String path) {
        return decodeBarcode(BitmapFactory.decodeFile(path));
    }

    public String decodeBarcode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Map<DecodeHintType, Object> hints = hints();
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.CODE_93, BarcodeFormat.CODABAR, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                BarcodeFormat.ITF, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E));
        return decode(bitmap, new MultiFormatReader(), false, hints);
    }

    public String decodeQrCodeTryHarder(String path) throws Exception {
        return decodeQrCodeTryHarder(BitmapFactory.decodeFile(path));
    }

    public String decodeQrCodeTryHarder(Bitmap bitmap) throws Exception {
        return decode(bitmap, new QRCodeReader(), true, hints());
    }

    private static Map<DecodeHintType, Object> hints() {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        return hints;
    }

    private static String decode(Bitmap bitmap, Reader reader, boolean histogram, Map<DecodeHintType, ?> hints) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        BinaryBitmap image = new BinaryBitmap(histogram ? new GlobalHistogramBinarizer(source) : new HybridBinarizer(source));
        try {
            return reader.decode(image, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
