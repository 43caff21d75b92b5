package com.daltalin.client.android.scan;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * STAND-IN: no served library decodes H codes or colour codes. This plain reader takes the QR
 * symbol in the frame and returns its text as the special code's content, so that the H-code and
 * colour-code modes run end to end.
 */
final class SpecialCodeReader {

	private SpecialCodeReader() {
	}

	/**
	 * @return the code's text, or null when the frame holds none
	 */
	static String read(LuminanceSource source) {
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
