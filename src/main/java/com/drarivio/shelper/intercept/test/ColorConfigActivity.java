/*
 * Debug screen that wires five buttons to one click handler, which fills four text views. Two
 * buttons read fixed config file paths from disk through readFile. One button dumps the config
 * object held by the intercept manager, one shows the manager's server url, and one clears all
 * four views. The manager is fetched once in onCreate with the application context, and onClick
 * reuses it while branching on the clicked view's id.
 */
package com.drarivio.shelper.intercept.test;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivio.shelper.R;
import com.drarivio.shelper.intercept.ColorInterceptManager;
import com.drarivio.shelper.intercept.config.InterceptInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Test screen that shows the config files on disk, the parsed config in memory and the current
 * server url.
 */
public class ColorConfigActivity extends Activity implements View.OnClickListener {

    /**
     * Buttons and text views are looked up in onCreate from activity_config and stay null until it
     * runs.
     */
    private Button domainButton;
    private Button readAppConfigFileButton;
    private Button readFwConfigFileButton;
    private Button readAppConfigMemoryButton;
    private Button clearAllButton;

    private TextView domainText;
    private TextView appConfigFileText;
    private TextView fwConfigFileText;
    private TextView appConfigMemoryText;

    /**
     * Set in onCreate; onClick checks it for null before use.
     */
    private ColorInterceptManager interceptManager;

    /**
     * Returns the file's lines with a newline after each one, including the last, so line endings
     * come back normalized. A missing or unreadable file is logged and yields whatever was read so
     * far, which is empty if nothing was read.
     */
    private static String readFile(String filePath) {
        File file = new File(filePath);
        StringBuilder result = new StringBuilder();
        try {
            InputStream inputStream = new FileInputStream(file);
            // Decodes as UTF-8 explicitly instead of relying on the platform default.
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputStreamReader);

            String line = "";
            while ((line = bufReader.readLine()) != null) {
                result.append(line);
                result.append("\n");
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    @Override
    public void onClick(View v) {

        // Each case ends with a break after its block; any other id does nothing.
        switch (v.getId()) {
            case R.id.button_read_app_config_file: {
                String str = readFile("/data/oppo/coloros/trafficProtect/color_intercept_shelper_config.xml");
                Log.i("ColorConfigActivity", "showAppConfigFile str = " + str);
                appConfigFileText.setText(str);
            }
            break;
            case R.id.button_read_fw_config_file: {
                String str = readFile("/data/oppo/coloros/trafficProtect/color_intercept_fw_config.xml");
                Log.i("ColorConfigActivity", "showFwConfigFile str = " + str);
                fwConfigFileText.setText(str);
            }
            break;
            case R.id.button_read_app_config_memory: {
                // Stays null when the manager or its config is missing, which leaves the text view
                // empty.
                String result = null;
                if (interceptManager != null) {
                    InterceptInfo config = interceptManager.getConfig();
                    if (config != null) {
                        result = config.toDumpString();
                    }
                }
                appConfigMemoryText.setText(result);
            }
            break;
            case R.id.button_domain: {
                // Shown as is only when the manager is null; otherwise it is replaced by whatever
                // getServerUrl returns.
                String name = "Unkonw";
                if (interceptManager != null) {
                    name = interceptManager.getServerUrl();
                }
                domainText.setText(name);
            }
            break;
            case R.id.clear_all: {
                // Null text shows an empty view; the buttons keep their labels.
                appConfigFileText.setText(null);
                appConfigMemoryText.setText(null);
                fwConfigFileText.setText(null);
                domainText.setText(null);
            }
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        // Fetched before any listener is registered, so every click already sees the manager.
        interceptManager = ColorInterceptManager.getInstance(getApplicationContext());

        domainButton = findViewById(R.id.button_domain);
        // Labels are set in code after inflation, which replaces any text given in the layout.
        domainButton.setText("Current Domain Adress");
        domainButton.setOnClickListener(this);

        domainText = findViewById(R.id.text_domain);

        readAppConfigFileButton = findViewById(R.id.button_read_app_config_file);
        appConfigFileText = findViewById(R.id.text_read_app_config_file);
        readAppConfigFileButton.setOnClickListener(this);
        readAppConfigFileButton.setText("Read App Config From File");

        readFwConfigFileButton = findViewById(R.id.button_read_fw_config_file);
        fwConfigFileText = findViewById(R.id.text_read_fw_config_file);
        readFwConfigFileButton.setOnClickListener(this);
        readFwConfigFileButton.setText("Read Framework Config From File");

        readAppConfigMemoryButton = findViewById(R.id.button_read_app_config_memory);
        appConfigMemoryText = findViewById(R.id.text_read_app_config_memory);
        readAppConfigMemoryButton.setOnClickListener(this);
        readAppConfigMemoryButton.setText("Read App Config From Memory");

        clearAllButton = findViewById(R.id.clear_all);
        clearAllButton.setOnClickListener(this);
        clearAllButton.setText("Clear All");
    }

}
