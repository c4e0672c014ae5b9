/*
 * Mutable record of one crackdown decision: the component involved, its type, whether it was
 * intercepted and why, the component on top at the last screen-on, and the keyguard and encryption
 * flags. UploadTask copies these fields into a report, and toString renders them for logs.
 */
package com.drarivio.shelper.crackdown.dcs;

import android.content.ComponentName;

public final class ReportInfo {
	public ComponentName component = null;
	public String type = null;
	public boolean intercept = false;
	/**
	 * reason starts as "default" rather than null, so a report whose reason was never set still
	 * carries a string.
	 */
	public String reason = "default";
	public ComponentName lastScreenonTop = null;
	public boolean keyguardSecure = false;
	public boolean hasEncrypts = false;

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("OplusDcsReportInfo{");
		sb.append("component=").append(this.component);
		sb.append(", type='").append(this.type).append('\'');
		sb.append(", intercept=").append(this.intercept);
		sb.append(", reason='").append(this.reason).append('\'');
		sb.append(", lastScreenonTop=").append(this.lastScreenonTop);
		sb.append(", isKeyguardSecure=").append(this.keyguardSecure);
		sb.append(", hasEncrypts=").append(this.hasEncrypts);
		sb.append('}');
		return sb.toString();
	}
}
