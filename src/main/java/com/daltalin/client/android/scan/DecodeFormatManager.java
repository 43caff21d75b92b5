/*
 * Turns a caller's format request, from Intent extras or Uri query parameters, into the set of
 * barcode formats to decode. An explicit SCAN_FORMATS list wins if every name in it is a valid
 * BarcodeFormat. Otherwise SCAN_MODE picks one of the preset sets, and null means no restriction.
 */
package com.daltalin.client.android.scan;

import android.content.Intent;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * Reads the formats a caller asks for, as SCAN_FORMATS (comma-separated names) or SCAN_MODE.
 */
final class DecodeFormatManager {

	static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<BarcodeFormat>(Arrays.asList(
			BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8));
	/**
	 * Starts as a copy of the product formats; the static block below then adds CODE_39, CODE_93,
	 * CODE_128 and ITF.
	 */
	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<BarcodeFormat>(PRODUCT_FORMATS);
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<BarcodeFormat>(
			Arrays.asList(BarcodeFormat.QR_CODE));
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<BarcodeFormat>(
			Arrays.asList(BarcodeFormat.DATA_MATRIX));
	static {
		ONE_D_FORMATS.addAll(Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
				BarcodeFormat.CODE_128, BarcodeFormat.ITF));
	}

	private DecodeFormatManager() {
	}

	static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String scanFormats = intent.getStringExtra("SCAN_FORMATS");
		return parseDecodeFormats(scanFormats == null ? null : Arrays.asList(scanFormats.split(",")),
				intent.getStringExtra("SCAN_MODE"));
	}

	static Vector<BarcodeFormat> parseDecodeFormats(Uri inputUri) {
		List<String> formats = inputUri.getQueryParameters("SCAN_FORMATS");
		// A single SCAN_FORMATS parameter is split on commas; repeated parameters are used as they
		// are.
		if (formats != null && formats.size() == 1 && formats.get(0) != null) {
			formats = Arrays.asList(formats.get(0).split(","));
		}
		return parseDecodeFormats(formats, inputUri.getQueryParameter("SCAN_MODE"));
	}

	private static Vector<BarcodeFormat> parseDecodeFormats(List<String> scanFormats,
			String decodeMode) {
		// One bad name, as in "QR_CODE,FOO", discards the whole list and falls back to SCAN_MODE.
		// Names are trimmed, so "QR_CODE, EAN_13" is accepted.
		if (scanFormats != null && !scanFormats.isEmpty()) {
			Vector<BarcodeFormat> formats = new Vector<BarcodeFormat>();
			try {
				for (String format : scanFormats) {
					formats.add(BarcodeFormat.valueOf(format.trim()));
				}
				return formats;
			} catch (IllegalArgumentException iae) {
				// ignore it then
			}
		}
		// The preset sets are shared static Vectors, so callers must not modify them.
		if ("PRODUCT_MODE".equals(decodeMode)) {
			return PRODUCT_FORMATS;
		} else if ("QR_CODE_MODE".equals(decodeMode)) {
			return QR_CODE_FORMATS;
		} else if ("DATA_MATRIX_MODE".equals(decodeMode)) {
			return DATA_MATRIX_FORMATS;
		} else if ("ONE_D_MODE".equals(decodeMode)) {
			return ONE_D_FORMATS;
		}
		return null;
	}
}
