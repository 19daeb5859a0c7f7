/*
 * Binds the not-logged-in layout, which is used on its own or through an include on a feed page.
 * bind looks up tvLogin under the given root and wraps the two views. If tvLogin is absent, it
 * throws a NullPointerException naming that id, so a broken layout fails on its first bind.
 */
package com.privetia.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.privetia.app.R;

/**
 * Binding for the not-logged-in view of a feed page; tvLogin is its login button.
 */
public final class LayoutNoLoginBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvLogin;

    private LayoutNoLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView tvLogin) {
        this.rootView = rootView;
        this.tvLogin = tvLogin;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutNoLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout parameters from the XML are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutNoLoginBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached and attaches afterward, so bind always gets the LinearLayout root
        // itself.
        View root = inflater.inflate(R.layout.layout_no_login, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must not be null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutNoLoginBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.tvLogin;
            TextView tvLogin = ViewBindings.findChildViewById(rootView, id);
            if (tvLogin == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws ClassCastException.
            return new LayoutNoLoginBinding((LinearLayout) rootView, tvLogin);
        }
        // getResourceName gives the full id name, such as com.privetia.app:id/tvLogin.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
