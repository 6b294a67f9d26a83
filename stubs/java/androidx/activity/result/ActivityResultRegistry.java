// Stand-in for androidx's ActivityResultRegistry: gives each key a request code and routes the
// result that comes back under that code to the key's contract and callback.
package androidx.activity.result;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import unnamed.LaunchOptions;
import unnamed.LifecycleProvider;
import unnamed.ResultCallback;
import unnamed.ResultContract;
import unnamed.ResultLauncher;

public abstract class ActivityResultRegistry {
    private static final int FIRST_REQUEST_CODE = 0x10000;

    private final Map<String, Integer> codes = new HashMap<>();
    private final Map<Integer, Entry<?, ?>> entries = new HashMap<>();

    private static final class Entry<I, O> {
        final ResultContract<I, O> contract;
        final ResultCallback<O> callback;

        Entry(ResultContract<I, O> contract, ResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void parseAndDeliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }

        @SuppressWarnings("unchecked")
        void deliver(Object result) {
            callback.onActivityResult((O) result);
        }
    }

    public abstract <I, O> void onLaunch(int requestCode, ResultContract<I, O> contract, I input,
            LaunchOptions options);

    public final <I, O> ResultLauncher<I> register(String key, LifecycleProvider provider,
            final ResultContract<I, O> contract, ResultCallback<O> callback) {
        Integer code = codes.get(key);
        if (code == null) {
            code = FIRST_REQUEST_CODE + codes.size();
            codes.put(key, code);
        }
        final int requestCode = code;
        entries.put(requestCode, new Entry<>(contract, callback));
        return new ResultLauncher<I>() {
            @Override
            public void launch(I input) {
                onLaunch(requestCode, contract, input, null);
            }
        };
    }

    /** Returns false for a request code this registry never gave. */
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        Entry<?, ?> entry = entries.get(requestCode);
        if (entry == null)
            return false;
        entry.parseAndDeliver(resultCode, data);
        return true;
    }

    public final <O> boolean dispatchResult(int requestCode, O result) {
        Entry<?, ?> entry = entries.get(requestCode);
        if (entry == null)
            return false;
        entry.deliver(result);
        return true;
    }
}
