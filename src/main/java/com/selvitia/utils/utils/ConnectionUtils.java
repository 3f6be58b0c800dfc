/*
 * Opens a URL held in a string resource only after two checks: a synchronous look at the active
 * network, then a background one-packet ping whose exit code picks between a browser intent and an
 * alert. Each openUrl call builds its own CheckInternetConnection, which shows a progress dialog,
 * pings, hides the dialog and then either fires ACTION_VIEW or shows a warning. The three-argument
 * openUrl also requires connectionType to equal WFI_NET_MODE_LAN before pinging. Separate helpers
 * report whether any network, or one of a given type, is active.
 */
package com.selvitia.utils.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;

import com.selvitia.utils.R;
import com.selvitia.utils.dialogs.ProgressDialogFragment;

import java.io.IOException;

public class ConnectionUtils {

    private static final String TAG = LogUtils.makeLogTag(ConnectionUtils.class);

    private static final String GOOGLE_COM_IP = "8.8.8.8";
    /**
     * System property naming the address pinged instead of GOOGLE_COM_IP (127.0.0.1 in runs and
     * tests).
     */
    public static final String PING_ADDRESS_PROPERTY = "selvitia.ping.address";
    public static final String PING_COMMAND = "/system/bin/ping -c 1 ";

    /**
     * Only a connectionType equal to this value lets the three-argument openUrl go on to the ping;
     * any other value shows the no-internet warning without pinging.
     */
    private static final int WFI_NET_MODE_LAN = 4;

    public static void openUrl(AppCompatActivity activity, @StringRes int urlStringResource, int connectionType){

        // A new task is built per call because an AsyncTask instance can execute only once; when
        // the network check fails it is simply discarded unused.
        CheckInternetConnection checkInternetConnection = new CheckInternetConnection(activity, urlStringResource);

        if(isNetworkConnected(activity)){
            startOpenUrl(activity, connectionType, checkInternetConnection);
        }else {
            showNoConnectionAlertDialog(activity, R.string.connection_alert_title, R.string.connection_alert_message);
        }
    }

    private static void startOpenUrl(AppCompatActivity activity, int connectionType, CheckInternetConnection checkInternetConnection) {
        if(connectionType == WFI_NET_MODE_LAN){
            checkInternetConnection.execute();
        }else{
            showNoConnectionAlertDialog(activity, R.string.warning_title, R.string.MessageNoInternet);
        }
    }

    public static void openUrl(AppCompatActivity activity, @StringRes int urlStringResource){

        CheckInternetConnection checkInternetConnection = new CheckInternetConnection(activity, urlStringResource);

        if(isNetworkConnected(activity)){
            checkInternetConnection.execute();
        }else {
            showNoConnectionAlertDialog(activity, R.string.connection_alert_title, R.string.connection_alert_message);
        }
    }

    /**
     * Holds a strong reference to the activity for the whole run and checks isFinishing before and
     * after the ping, so no dialog or intent is started on a closing activity.
     */
    private static class CheckInternetConnection extends AsyncTask<Object, Object, Boolean> {

        private int mUrlStringResource;
        private AppCompatActivity mAppCompatActivity;

        CheckInternetConnection(AppCompatActivity activity, @StringRes int urlStringResource) {
            this.mUrlStringResource = urlStringResource;
            this.mAppCompatActivity = activity;
        }

        protected void onPreExecute() {
            super.onPreExecute();

            if(mAppCompatActivity != null && !mAppCompatActivity.isFinishing()){

                mAppCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from showing the fragment, such as one thrown after
                            // the activity's state is saved, is printed and dropped so the ping
                            // still runs.
                            ProgressDialogFragment progressDialog = new ProgressDialogFragment();
                            progressDialog.show(mAppCompatActivity.getSupportFragmentManager(), "ProgressDialogFragment");
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }

        protected Boolean doInBackground(Object... params) {
            Runtime runtime = Runtime.getRuntime();
            Boolean bInternetAccess;

            try {
                // The -c 1 option sends a single echo request; the target comes from the system
                // property when it is set, otherwise from the constant.
                Process ipProcess = runtime.exec(PING_COMMAND+System.getProperty(PING_ADDRESS_PROPERTY, GOOGLE_COM_IP));
                int exitValue = ipProcess.waitFor();
                // Destroying the ended process closes its streams.
                ipProcess.destroy();
                // Ping exits with 0 only when a reply arrived, so any nonzero exit, like an exec
                // or wait failure caught below, yields false.
                bInternetAccess = (exitValue==0);

            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                bInternetAccess = false;
            }

            // Every path assigns a value, so the result is never null and unboxing it in
            // onPostExecute cannot throw.
            return bInternetAccess;
        }

        @Override
        protected void onPostExecute(Boolean internetAccess) {
            super.onPostExecute(internetAccess);

            if(mAppCompatActivity != null && !mAppCompatActivity.isFinishing()) {
                mAppCompatActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is hidden before either outcome, so it is dismissed on
                            // success and on failure alike.
                            ProgressDialogFragment.hide(mAppCompatActivity.getSupportFragmentManager());

                            if(internetAccess)
                                startIntent(mAppCompatActivity, mUrlStringResource);
                            else
                                showNoConnectionAlertDialog(mAppCompatActivity, R.string.warning_title, R.string.MessageNoInternet);
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }

                    }

                });
            }

        }
    }

    private static void startIntent(AppCompatActivity activity, @StringRes int urlStringResource) {
        // The resource string is parsed as the URI; if no app handles the ACTION_VIEW intent,
        // startActivity throws and the error is only logged.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(urlStringResource)));
        try {
            activity.startActivity(browserIntent);
        }catch (Exception e){
            LogUtils.LOGE(TAG, "startIntent", e);
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        // No active network yields false, and a network that is still connecting already counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    private static boolean isOnline(Context context, int connectivityType) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        boolean connection = false;

        // Only the active network is compared, so while Wi-Fi is active isMobileDataAvailable
        // returns false even if a mobile network exists.
        if ((netInfo != null && netInfo.isConnectedOrConnecting())) {
            connection = netInfo.getType() == connectivityType;
        }

        return connection;
    }


    public static boolean isMobileDataAvailable(Context context){
        return isOnline(context, ConnectivityManager.TYPE_MOBILE);
    }


    public static boolean isWiFiAvailable(Context context){
        return isOnline(context, ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Shows an alert dialog with the given title and message.
     * */
    private static void showNoConnectionAlertDialog(AppCompatActivity activity, @StringRes int title,  @StringRes int message){
        AlertManager alertManager = new AlertManager(activity);
        alertManager.showAlertDialog(activity.getString(title), activity.getString(message));
    }
}
