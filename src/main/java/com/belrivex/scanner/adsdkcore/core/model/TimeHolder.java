/*
 * Mutable holder wrapping a single public long time value.
 */
package com.belrivex.scanner.adsdkcore.core.model;

public class TimeHolder {
	public long time;

	public TimeHolder(long time) {
		this.time = time;
	}
}
