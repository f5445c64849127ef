/*
 * Provides a dialog preference for changing the parent code. The preference fixes its dialog
 * layout and button texts, and GeneralSettingsFragment opens the nested dialog fragment for it
 * with the preference key. The dialog binds the old, new and confirmation fields when its view is
 * created. When it is closed with OK and the new code matches the confirmation, it sends the old
 * and new code to the data source. Every outcome is reported by a toast or by dismissal.
 */
package org.garrivel.android.tvlab.settings;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.garrivel.android.tvlab.R;
import org.garrivel.android.tvlab.appmenu.AppMenuPane;
import org.garrivel.android.tvlab.framework.app.App;
import org.garrivel.android.tvlab.framework.retrofit.RetrofitErrorHelper;

public class ParentCodePreference extends DialogPreference implements AppMenuPane {

    /**
     * Set by onFocusSent and never cleared.
     */
    private boolean mHasFocus;

    /**
     * The two-argument constructor is the one used when the preference is inflated from XML. It
     * fixes the layout whose ids the view binding expects.
     */
    public ParentCodePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.change_parent_code_dialog);
        setPositiveButtonText(R.string.dialog_button_ok);
        setNegativeButtonText(R.string.dialog_button_cancel);
    }

    @Override
    public int getDialogLayoutResource() {
        return super.getDialogLayoutResource();
    }

    @Override
    public void onFocusSent() {
        mHasFocus = true;
    }

    @Override
    public boolean isFocusReceived() {
        return mHasFocus;
    }

    /*
        Dialog fragments are always instantiated without
        constructor arguments.
        For passing arguments to this instance you can supply
        the bundle with data and set it as arguments to the fragment object.
        These arguments can be retrieved, once the fragment is instantiated.
     */
    public static class ParentCodeDialogFragment extends PreferenceDialogFragmentCompat {

        @BindView(R.id.oldCodeEdit)
        EditText oldCodeEdit;

        @BindView(R.id.newCodeEdit)
        EditText newCodeEdit;

        @BindView(R.id.newCodeConfirmEdit)
        EditText newCodeConfirmEdit;

        /**
         * Create a new instance of ParentCodeDialogFragment, with a key
         */
        public static ParentCodeDialogFragment newInstance(String key) {
            // The key is stored under ARG_KEY, where the base class reads it to find the
            // preference through its target fragment.
            ParentCodeDialogFragment fragment = new ParentCodeDialogFragment();

            Bundle b = new Bundle(1);
            b.putString(ARG_KEY, key);
            fragment.setArguments(b);

            return fragment;
        }

        /**
         * Dialog view creation
         */
        @Override
        protected View onCreateDialogView(Context context) {

            View view = super.onCreateDialogView(context);
            // Binding must happen here, before onDialogClosed reads the three fields.
            ButterKnife.bind(this, view);

            view.requestFocus();
            return view;
        }


        /**
         * Called when the dialog is dismissed
         */
        @Override
        public void onDialogClosed(boolean positiveResult) {

            // Cancelling, or closing the dialog without OK, changes nothing.
            if (!positiveResult) {
                return;
            }

            // The codes are compared as text, so two empty fields count as matching.
            if (!newCodeEdit.getText().toString().equals(newCodeConfirmEdit.getText().toString())) {

                Toast.makeText(getContext(), R.string.preferences_user_category_parents_code_dialog_message_codes_not_equals, Toast.LENGTH_SHORT).show();
            }
            else {

                // The application context is taken now, while the fragment is attached, because
                // the failure callback may arrive after the dialog has closed.
                final Context applicationContext = getContext().getApplicationContext();

                App.getComponent()
                        .getTvGuideDataSource()
                        .changeParentCode(oldCodeEdit.getText().toString(),
                                newCodeEdit.getText().toString(),
                                () -> {
                                    // success
                                    dismiss();
                                },
                                throwable -> {

                                    String message = RetrofitErrorHelper.parseError(applicationContext, throwable,
                                            applicationContext.getString(R.string.error_cannot_change_protection_code));

                                    Toast toast = Toast.makeText(applicationContext, message, Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    // A red background marks the failure where the toast has a
                                    // view; text toasts of apps targeting API 30 or newer have none.
                                    if (toast.getView() != null) {
                                        toast.getView().setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.red_400));
                                    }
                                    toast.show();
                                });
            }
        }
    }
}
