package com.google.zxing;

/**
 * zxing's barcode formats, in zxing's order, followed by the formats that only this client
 * scans: image recognition, colour code and H code.
 */
public enum BarcodeFormat {

	AZTEC, CODABAR, CODE_39, CODE_93, CODE_128, DATA_MATRIX, EAN_8, EAN_13, ITF, MAXICODE,
	PDF_417, QR_CODE, RSS_14, RSS_EXPANDED, UPC_A, UPC_E, UPC_EAN_EXTENSION,
	IMAGE_SJ_TYPE, COLOR_CODE, H_CODE_TYPE;

	public String getName() {
		return name();
	}
}
