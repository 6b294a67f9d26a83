/*
 * Wraps the native activity so androidx result launchers and lifecycle observers work, and so
 * native code and Java helpers can hook activity events. Each framework callback moves
 * lifecycleRegistry by hand and then notifies the registered ActivityListener objects under
 * m_locker. Launchers made by registerForActivityResult go through activityResultsRegistry, whose
 * onLaunch starts the real request. The answer comes back through onActivityResult or
 * onRequestPermissionsResult, which offer it to the registry first. Results the registry does not
 * claim fall through to super and the native callback, or to PermissionsHelper.
 */
package com.brararia.sige;

import android.app.Activity;
import android.app.NativeActivity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;
import androidx.activity.result.contract.ActivityResultContracts.StartIntentSenderForResult;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * NativeActivity that drives an androidx lifecycle, routes activity results and fans
 * activity events out to registered listeners.
 */
public class CommonActivity extends NativeActivity implements LifecycleOwner {
    private static final Logger LOG = LoggerFactory
            .getLogger(CommonActivity.class);
   

    /**
     * Receives only results the registry did not recognise.
     */
    private static native void nativeOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Both lists are iterated while holding m_locker. A callback that adds or removes an entry
     * during that loop makes the for-each iterator throw ConcurrentModificationException.
     */
    private final ArrayList<ActivityListener> m_listeners = new ArrayList<>();
    private final ArrayList<ActivityResultHandler> m_resultHandlers = new ArrayList<>();
    private final Object m_locker = new Object();

    /**
     * Duplicates are judged by equals; a listener already present is not added again and false is
     * returned.
     */
    public boolean addActivityListener(ActivityListener listener) {
        synchronized (m_locker) {
            if (m_listeners.contains(listener))
                return false;
            m_listeners.add(listener);
        }
        return true;
    }

    /**
     * Same duplicate rule as addActivityListener.
     */
    public boolean addResultHandler(ActivityResultHandler handler)  {
        synchronized (m_locker) {
            if (m_resultHandlers.contains(handler))
                return false;
            m_resultHandlers.add(handler);
        }
        return true;
    }

    /**
     * Posts finish to the UI thread, so native or background threads may call it.
     */
    public void forceFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                finish();
            }
        });
    }

    public String getVersion()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Missing package info yields the literal "Unknown" rather than an exception.
            return "Unknown";
        }
    }

    public int getVersionCode()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // 0 signals that the package info could not be read.
            return 0;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        synchronized(m_locker) {
            // Handlers are asked in registration order, and the first that returns true stops the
            // loop. The registry and native dispatch below still run either way.
            for (ActivityResultHandler i : m_resultHandlers) {
                if (i.handleActivityResult(requestCode, resultCode, data))
                    break;
            }
        }
        // super and the native callback run only when the registry did not recognise the request
        // code.
        if (!activityResultsRegistry.dispatchResult(requestCode, resultCode, data)) {
            // E.g. a request started by a plain startActivityForResult call has no registry key,
            // so it reaches super and native code here.
            super.onActivityResult(requestCode, resultCode, data);
            nativeOnActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                if (i.onBackPressed()) return;
        }
        super.onBackPressed();
    }

    private final boolean createCallBackCalled = false;

    /**
     * States are set by hand in each lifecycle callback, since NativeActivity does not drive an
     * androidx lifecycle.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        lifecycleRegistry.setCurrentState(Lifecycle.State.INITIALIZED);
        super.onCreate(savedInstanceState);
        // CREATED is set only after super.onCreate has run, so observers never see a half-created
        // native activity.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // With no background drawable the window paints nothing behind the native surface.
        getWindow().setBackgroundDrawable(null);

        setImmersiveSticky();
        // Re-applies the flags whenever system bars reappear, keeping the app fullscreen after the
        // user swipes them in.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setImmersiveSticky();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Observers see DESTROYED before listeners run and before super tears down the native
        // side.
        lifecycleRegistry.setCurrentState(Lifecycle.State.DESTROYED);
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                i.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing drops back to STARTED; listeners run after super.onPause.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        super.onPause();
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                i.onPause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results of requests made through the registry go to their launcher's callback; the rest
        // go to the static PermissionsHelper handler.
        if (!activityResultsRegistry.dispatchResult(requestCode, RESULT_OK, new Intent()
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, permissions)
                .putExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)))
            PermissionsHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Immersive flags can be lost while the activity is in the background, so they are set
        // again.
        setImmersiveSticky();

        // RESUMED is set only after super.onResume, and listeners follow.
        lifecycleRegistry.setCurrentState(Lifecycle.State.RESUMED);
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                i.onResume();
        }
    }


    static final String FRAGMENTS_TAG = "android:support:fragments";

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // STARTED after super, and listeners are notified last, as in onResume.
        lifecycleRegistry.setCurrentState(Lifecycle.State.STARTED);
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                i.onStart();
        }
    }

    @Override
    public void onStop() {
        // Stopping returns the lifecycle to CREATED before super.onStop.
        lifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        super.onStop();
        synchronized(m_locker) {
            for(ActivityListener i : m_listeners)
                i.onStop();
        }
    }

    public void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            // Any failure is logged and swallowed, e.g. when no app can handle the URL.
            LOG.error("openUrl FAILED: {}", url);
        }
    }

    /**
     * Sends the user to the home screen in a new task; the activity itself is not finished.
     */
    public void quit() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Source of unique registry keys for this activity.
     */
    private final AtomicInteger mNextLocalRequestCode = new AtomicInteger();

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract,
            ActivityResultRegistry registry,
            ActivityResultCallback<O> callback) {
        // Keys run "activity_rq#0", "activity_rq#1", and so on. Registering with this activity as
        // LifecycleOwner follows androidx rules, so it must happen before the lifecycle reaches
        // STARTED, or register throws IllegalStateException.
        final String key = "activity_rq#" + mNextLocalRequestCode.getAndIncrement();
        return registry.register(key, this, contract, callback);
    }

    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
            ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        return registerForActivityResult(contract, activityResultsRegistry, callback);
    }

    /**
     * Turns launcher calls into framework requests under the registry's request code; answers come
     * back through onActivityResult and onRequestPermissionsResult.
     */
    private final ActivityResultRegistry activityResultsRegistry = new ActivityResultRegistry() {
        @Override
        public <I, O> void onLaunch(
                int requestCode,
                ActivityResultContract<I, O> contract,
                I input,
                final ActivityOptionsCompat options) {
            final CommonActivity activity = CommonActivity.this;
            // Immediate result path
            final ActivityResultContract.SynchronousResult<O> synchronousResult =
                    contract.getSynchronousResult(activity, input);
            if (synchronousResult != null) {
                // A synchronous result, e.g. permissions already granted, is posted to the main
                // looper, so the callback runs after launch() has returned.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatchResult(requestCode, synchronousResult.getValue());
                    }
                });
                return;
            }

            Intent intent = contract.createIntent(activity, input);
            Bundle optionsBundle = null;
            // If there are any extras, we should defensively set the classLoader
            if (intent.getExtras() != null && intent.getExtras().getClassLoader() == null) {
                intent.setExtrasClassLoader(activity.getClassLoader());
            }

            // The options bundle is taken out of the intent and passed as launch options instead,
            // so the target activity never receives it as an extra.
            if (intent.hasExtra(StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE)) {
                optionsBundle = intent.getBundleExtra(StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE);

                intent.removeExtra(StartActivityForResult.EXTRA_ACTIVITY_OPTIONS_BUNDLE);
            }

            if (RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions =
                        intent.getStringArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS);
                if (permissions == null) {
                    // A permission intent without a list still issues a request, with an empty
                    // array.
                    permissions = new String[0];
                }
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            } else if (StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST
                    .equals(intent.getAction())) {
                IntentSenderRequest request = intent.getParcelableExtra(
                        StartIntentSenderForResult.EXTRA_INTENT_SENDER_REQUEST);
                try {
                    activity.startIntentSenderForResult(
                            request.getIntentSender(),
                            requestCode,
                            request.getFillInIntent(),
                            request.getFlagsMask(),
                            request.getFlagsValues(),
                            0,
                            optionsBundle);
                } catch (final IntentSender.SendIntentException e) {
                    // A failed send is reported as RESULT_CANCELED carrying the exception extra,
                    // posted so it arrives asynchronously like a real result.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dispatchResult(
                                    requestCode,
                                    RESULT_CANCELED,
                                    new Intent()
                                            .setAction(
                                                    StartIntentSenderForResult.ACTION_INTENT_SENDER_REQUEST)
                                            .putExtra(
                                                    StartIntentSenderForResult.EXTRA_SEND_INTENT_EXCEPTION,
                                                    e));
                        }
                    });
                }
            } else {
                // Every other contract starts a normal activity whose result arrives in
                // onActivityResult.
                activity.startActivityForResult(intent, requestCode, optionsBundle);
            }
        }
    };

    public boolean removeActivityListener(ActivityListener listener)  {
        synchronized (m_locker) {
            // Returns false when the listener was not registered; lookup uses equals.
            if (!m_listeners.contains(listener))
                return false;
            m_listeners.remove(listener);
        }
        return true;
    }

    public boolean removeResultHandler(ActivityResultHandler handler) {
        synchronized (m_locker) {
            // Same lookup rule as removeActivityListener.
            if (!m_resultHandlers.contains(handler))
                return false;
            m_resultHandlers.remove(handler);
        }
        return true;
    }

    public void setImmersiveSticky() {
        int uiOptions  = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                         View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                         View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        // Layout flags keep content laid out under the bars; the hiding flags plus
        // IMMERSIVE_STICKY let the bars show briefly on a swipe and hide again.
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                     View.SYSTEM_UI_FLAG_FULLSCREEN |
                     View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }
}
