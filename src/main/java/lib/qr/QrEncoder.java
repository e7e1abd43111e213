/*
 * Produces a SIZE×SIZE BitMatrix for a text with ZXing's QRCodeWriter, in the form
 * QrBitmapRenderer draws.
 */
package lib.qr;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Encodes a text into the modules of a QR code with ZXing.
 */
public final class QrEncoder {

    // Width and height of the matrix in modules-as-pixels, quiet zone included.
    private static final int SIZE = 256;

    private QrEncoder() {
    }

    public static BitMatrix encode(String text) throws WriterException {
        // A new writer is made on each call. ZXing scales the code to the requested size and
        // throws WriterException when the text cannot be encoded.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }
}
