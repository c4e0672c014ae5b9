/*
 * Pushes a version-3 config and clicks each button of the config activity. Each button's value
 * appears in its own text view: the server domain, the app's saved file, the framework file (empty
 * here) and a dump of the in-memory config. The clear button must then empty all four views.
 */
package com.drarivio.shelper.intercept.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.drarivio.shelper.R;

import host.Host;
import host.HostCase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ColorConfigActivityTest extends HostCase {

    @Test
    public void eachButtonShowsItsText() throws Exception {
        Host.romUpdate(3, Host.interceptConfig(3, "http://redirect.test"));
        ColorConfigActivity activity = Robolectric.buildActivity(ColorConfigActivity.class).setup().get();
        TextView domain = activity.findViewById(R.id.text_domain);
        TextView appFile = activity.findViewById(R.id.text_read_app_config_file);
        TextView fwFile = activity.findViewById(R.id.text_read_fw_config_file);
        TextView memory = activity.findViewById(R.id.text_read_app_config_memory);

        activity.findViewById(R.id.button_domain).performClick();
        assertEquals("http://redirect.test", domain.getText().toString());
        activity.findViewById(R.id.button_read_app_config_file).performClick();
        // 3000 is the timeout set by the pushed config, so the file dump and the memory dump agree
        // on it.
        assertTrue(appFile.getText().toString().contains("<base version=\"3\" support=\"true\" httptimeout=\"3000\" />"));
        activity.findViewById(R.id.button_read_fw_config_file).performClick();
        assertEquals("", fwFile.getText().toString());
        activity.findViewById(R.id.button_read_app_config_memory).performClick();
        assertTrue(memory.getText().toString().startsWith(" Version = 3\n Support = true\n HttpTimeout = 3000"));

        activity.findViewById(R.id.clear_all).performClick();
        // Joining all four texts checks in one assertion that each view is empty.
        assertEquals("", domain.getText().toString() + appFile.getText() + fwFile.getText() + memory.getText());
    }
}
