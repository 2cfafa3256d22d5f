package app.main;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.functions.FunctionsManager;
import app.scope.AppScope;

/**
 * The main screen as its pages, cards and presenters see it (the host of every ActivityTask).
 * Declared in Java so that Kotlin callers may read getContext() as the property context.
 */
public interface MainScreenHost {
    /** The host is neither finishing nor destroyed. */
    boolean available();

    FragmentActivity fragmentActivity();

    /** The function entry list of the main screen. */
    FunctionsManager functionsManager();

    Context getContext();

    /** Coroutines tied to the host's life. */
    AppScope scope();

    void finish();

    /** The view a presenter draws into; the host's content view unless a delegate names another. */
    default View getTargetView() {
        return fragmentActivity().findViewById(android.R.id.content);
    }
}
