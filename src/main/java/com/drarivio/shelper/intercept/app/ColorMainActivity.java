/*
 * Shows a choice dialog when an intercepted intent points at a package, and uses a query result to
 * decide whether to offer it. onCreate reads the source, target and caller-intent extras and takes
 * the pending package from the "id" query parameter of the caller intent's data. If the market
 * package is enabled, it asks ColorInterceptManager to query that package, with this activity as
 * the callback. onResponse then either reports the failure and replays the caller intent, or
 * builds the dialog. ClickListener and DismissListener read the package-private dialog and
 * pendingPkg fields and call back into reportResult, launchCallerIntent and
 * dismissDialogAndFinish.
 */
package com.drarivio.shelper.intercept.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.drarivio.shelper.R;
import com.drarivio.shelper.intercept.ColorInterceptManager;
import com.drarivio.shelper.intercept.DcsReportInfo;
import com.drarivio.shelper.intercept.PendingPkgInfo;
import com.drarivio.shelper.intercept.QueryCallback;
import com.drarivio.shelper.intercept.QueryResponse;
import com.drarivio.shelper.intercept.config.InterceptInfo;
import com.drarivio.shelper.intercept.config.LocaleInfo;
import com.drarivio.shelper.intercept.util.ColorLogger;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * Started with the coloros.intent.extra.COLOROS_SOURCE_NAME/COLOROS_TARGET_NAME/COLOROS_INTENT extras.
 * Asks whether to open the pending package in the OPPO store or to go on with the original intent.
 */
public class ColorMainActivity extends Activity implements QueryCallback {
    static final String TAG = "ColorMainActivity";

    /**
     * Package id from the caller intent's data query; ClickListener reads it directly to build the
     * store request.
     */
    String pendingPkg;
    /**
     * Non-null only while a choice is open; DismissListener and onStop check it to tell an
     * unanswered dialog from one a button already handled.
     */
    AlertDialog dialog;
    private ColorInterceptManager interceptManager;
    private String sourcePkg;
    private String targetPkg;
    private Intent sourceIntent;

    /**
     * Created only when all three package names are present; otherwise every reportResult call
     * does nothing.
     */
    private DcsReportInfo reportInfo;
    /**
     * One listener instance per kind, each holding this activity; the click listener serves both
     * dialog buttons.
     */
    private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
    private DialogInterface.OnClickListener clickListener = new ClickListener(this);

    /**
     * Records the choice or failure reason in reportInfo and passes the record to the manager. It
     * does nothing when reportInfo is null, which happens when extras were missing or after
     * onDestroy.
     */
    void reportResult(String result) {
        if (reportInfo != null) {
            reportInfo.userChoice = result;
            ColorLogger.info(TAG, "uploadDcs mDcsReportInfo = " + reportInfo);
            interceptManager.requestReportDcs(reportInfo);
        }
    }

    /**
     * Returns false both when the market package is not installed, which throws
     * NameNotFoundException, and when it is installed but disabled.
     */
    private boolean isOppoStoreEnabled() {
        ApplicationInfo applicationInfo;
        boolean isEnabled = false;
        String MARKET_PKG = "com.oppo.market";
        PackageManager pm = getPackageManager();
        try {
            applicationInfo = pm.getApplicationInfo(MARKET_PKG, 0);

            if (null != applicationInfo) {
                isEnabled = applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ColorLogger.info(TAG, "oppoStore enable = " + isEnabled);
        return isEnabled;
    }

    /**
     * Starts the original intercepted intent and finishes.
     */
    final void launchCallerIntent() {
        Intent callerIntent = getIntent().getParcelableExtra("coloros.intent.extra.COLOROS_INTENT");
        // Without a caller intent nothing is started, but the activity still closes.
        if (callerIntent != null) {
            callerIntent.addFlags(256);
            startActivity(callerIntent);
        }
        dismissDialogAndFinish();
    }

    /**
     * Nulling dialog before finish means DismissListener, which dismiss() triggers, finds it null
     * and does not add a user_cancel report on top of the choice already reported.
     */
    final void dismissDialogAndFinish() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        finish();
    }

    @Override
    public final void onResponse(QueryResponse info) {
        ColorLogger.info(TAG, "onResult info = " + info);
        // interceptManager is nulled in onDestroy, so a response that arrives after the activity
        // is gone stops here.
        if (interceptManager == null) {
            ColorLogger.warning(TAG, "onResult return, activity exited!");
            return;
        }
        if (info == null) {
            return;
        }

        if (info != null) {
            int result = info.resultCode;
            int queryTime = info.queryTime;
            // The query time is stored before branching, so both the error report and a later
            // choice report carry it.
            if (reportInfo != null) {
                reportInfo.queryTime = queryTime;
            }
            // Any non-zero code skips the dialog. For example, -2 is reported as
            // "other_store_timeout", and any code outside -1 to -4 is reported as "unknow"; the
            // caller intent is then replayed.
            if (result != 0) {
                String errorStr;
                switch (info.resultCode) {
                    case -1:
                        errorStr = "other_store_no_resource";
                        break;
                    case -3:
                        errorStr = "other_store_unsupport";
                        break;
                    case -2:
                        errorStr = "other_store_timeout";
                        break;
                    case -4:
                        errorStr = "other_store_net_exception";
                        break;
                    default:
                        errorStr = "unknow";
                        break;
                }
                reportResult(errorStr);
                launchCallerIntent();
                return;
            }

            ColorLogger.info(TAG, "showAlertDialog");
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String title = getResources().getString(R.string.color_intercept_alert_dialog_title);
            String pos = getResources().getString(R.string.color_intercept_alert_dialog_pos_title);
            String neg = getResources().getString(R.string.color_intercept_alert_dialog_neg_title);

            // When the config has an entry matching the current locale, its texts replace all
            // three resource strings together.
            InterceptInfo config = interceptManager.getConfig();
            if (config != null) {
                Configuration conf = getResources().getConfiguration();

                LocaleInfo locale = config.findLocale(conf.locale);
                if (locale != null) {
                    title = locale.titleText;
                    pos = locale.posText;
                    neg = locale.negText;
                }
            }
            builder.setTitle(title);
            // Both buttons share one listener, which tells them apart by the button value.
            builder.setPositiveButton(pos, clickListener);
            builder.setNegativeButton(neg, clickListener);
            builder.setOnDismissListener(dismissListener);
            dialog = builder.create();
            // override window type and attributes
            Window window = dialog.getWindow();
            window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            WindowManager.LayoutParams params = window.getAttributes();
            window.setAttributes(params);
            dialog.show();
        }
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        if (interceptManager != null) {
            interceptManager.dump(writer, args);
        }
    }

    @Override
    public void onBackPressed() {
        ColorLogger.info(TAG, "onBackPressed dismiss dialog");
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ColorLogger.info(TAG, "onConfigurationChanged config = " + newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorLogger.info(TAG, "onCreate");
        Intent intent = getIntent();
        sourcePkg = intent.getStringExtra("coloros.intent.extra.COLOROS_SOURCE_NAME");
        targetPkg = intent.getStringExtra("coloros.intent.extra.COLOROS_TARGET_NAME");
        sourceIntent = intent.getParcelableExtra("coloros.intent.extra.COLOROS_INTENT");
        // For a caller intent whose data query contains id=com.example.app, the pending package is
        // com.example.app. A missing intent, missing data or missing id leaves it null.
        pendingPkg = sourceIntent != null && sourceIntent.getData() != null ? sourceIntent.getData().getQueryParameter("id") : null;

        ColorLogger.info(TAG,
                " mSourcePkg = " + sourcePkg + " mTargetPkg = " + targetPkg + " mPendingPkg = " + pendingPkg + " sourceIntent = " + sourceIntent);
        if (sourcePkg != null && targetPkg != null && pendingPkg != null) {
            // Reporting data is prepared before the enabled check, so the unsupported path below
            // can still report.
            if (reportInfo == null) {
                reportInfo = new DcsReportInfo();
            }
            reportInfo.sourcePkg = sourcePkg;
            reportInfo.targetPkg = targetPkg;
            reportInfo.pendingPkg = pendingPkg;
        }
        interceptManager = ColorInterceptManager.getInstance(getApplicationContext());
        // If the market is enabled but any name is missing, the activity just finishes, with no
        // report and no caller intent. If the market is disabled, it reports unsupported and
        // replays the caller intent even when names are missing.
        if (isOppoStoreEnabled()) {
            if (interceptManager != null && pendingPkg != null && sourcePkg != null && targetPkg != null) {
                PendingPkgInfo info = new PendingPkgInfo(sourcePkg, targetPkg, pendingPkg);
                // The answer comes later through onResponse; until then the activity stays open
                // with nothing shown.
                interceptManager.requestQueryPkg(info, this);
            } else {
                ColorLogger.info(TAG, "invalid start this activity just finish");
                finish();
            }
        } else {
            reportResult("other_store_unsupport");
            launchCallerIntent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ColorLogger.info(TAG, "onDestroy");
        // Unregistering the callback and nulling interceptManager make any late onResponse return
        // early.
        interceptManager.clearCallback(this);
        interceptManager = null;
        sourcePkg = null;
        targetPkg = null;
        pendingPkg = null;
        sourceIntent = null;
        reportInfo = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        ColorLogger.info(TAG, "onResume");
        super.onResume();
        // Clearing FLAG_DIM_BEHIND stops this activity's window from dimming what lies behind it.
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ColorLogger.info(TAG, "onStop");
        // Leaving the activity while the dialog is still open counts as a cancel. It is reported
        // as user_cancel and the activity finishes, so the choice cannot be resumed later.
        if (dialog != null) {
            reportResult("user_cancel");
            dismissDialogAndFinish();
        }
    }
}
