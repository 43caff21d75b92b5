/*
 * Kinds of special code; their names label special-code decode results.
 */
package com.daltalin.client.android.config;

public enum SpecialCodeType {
	hcode, colorcode
}
