/*
 * Hooks one remote configuration list into the RusTask mechanism: accepts tells whether an update
 * batch names the traffic protecter list, and onUpdate asks CrackdownManager to parse that same
 * list.
 */
package com.drarivio.shelper.crackdown.config;

import android.content.Context;

import com.drarivio.shelper.crackdown.CrackdownManager;
import com.drarivio.shelper.rus.RusTask;

import java.util.List;

/**
 * 远程配置更新：sys_traffic_protecter_config_list
 */
public final class TrafficConfigHandler extends RusTask {

	@Override
	public final void onUpdate(Context context) {
		CrackdownManager.getInstance().requestRusParse("sys_traffic_protecter_config_list");
	}

	@Override
	public final boolean accepts(List list) {
		// A null batch counts as not matching instead of throwing.
		return list != null && list.contains("sys_traffic_protecter_config_list");
	}
}
