/*
 * Builds a modal dialog from a fixed layout with a title and up to two buttons. The values are
 * collected through chained DialogBuilder setters and turned into a CustomDialog by create(). The
 * dialog cannot be cancelled by the back key or an outside tap, so it closes only when a button
 * listener dismisses it. Each listener receives the dialog itself and the matching DialogInterface
 * button constant.
 */
package applock.code.mf.mfapplock.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tool.applock.R;

public class CustomDialog extends Dialog {

    /**
     * Both cancel paths are switched off here, so every dialog made by DialogBuilder stays up
     * until code calls dismiss().
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Holds the values for one dialog until create() reads them. Each setter returns the builder
     * so calls can be chained, and a setter called twice keeps only the last value.
     */
    public static class DialogBuilder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener) {
            this.positiveText = positiveText;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
            this.negativeText = negativeText;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Inflates the layout, fills in the title and any given labels, and wires each given
         * listener, using the R.style.Dialog theme. A button with no label keeps whatever text the
         * layout gives it, and a button with no listener gets no click handler at all.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);

            // set the button labels that were given
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton)).setText(positiveText);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton)).setText(negativeText);
            }

            // set positive button
            if (positiveListener != null) {
                // The click does not dismiss the dialog by itself. The listener gets the dialog
                // and BUTTON_POSITIVE and must call dismiss() if the dialog should close, as the
                // listeners in MainActivity do.
                layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // set negative button
            if (negativeListener != null) {
                layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // set the message if one was given
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
