// Stand-in for AndroidMaterialDialog's dialog (de.mrapp.android.dialog.MaterialDialog) and its Builder:
// a dialog with a header (shown on request) holding a colour and an icon, a title, a message and up
// to two buttons; a button click calls its listener and then closes the dialog. The builder stays
// tied to the dialog it created, so what is set after create() still reaches it.
package de.mrapp.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialDialog extends Dialog {
    private final Builder builder;
    private View header;
    private ImageView icon;
    private TextView title;
    private TextView message;
    private Button positive;
    private Button negative;

    MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        // Fixed colours here, unlike the library, which takes the dialog's look from its theme.
        root.setBackgroundColor(Color.WHITE);

        FrameLayout top = new FrameLayout(ctx);
        icon = new ImageView(ctx);
        top.addView(icon, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.CENTER));
        header = top;
        root.addView(top, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80)));

        title = new TextView(ctx);
        title.setTextColor(Color.BLACK);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(dp(16), dp(12), dp(16), 0);
        root.addView(title);

        message = new TextView(ctx);
        message.setTextColor(Color.DKGRAY);
        message.setPadding(dp(16), dp(8), dp(16), dp(8));
        root.addView(message);

        LinearLayout buttons = new LinearLayout(ctx);
        buttons.setGravity(Gravity.END);
        negative = button(ctx, DialogInterface.BUTTON_NEGATIVE);
        positive = button(ctx, DialogInterface.BUTTON_POSITIVE);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
        bind();
    }

    private Button button(Context ctx, final int which) {
        Button b = new Button(ctx);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener l = which == BUTTON_POSITIVE ? builder.positiveListener : builder.negativeListener;
                if (l != null) {
                    l.onClick(MaterialDialog.this, which);
                }
                dismiss();
            }
        });
        return b;
    }

    /** Puts the builder's current settings on the dialog; a no-op until its views exist. */
    void bind() {
        setCancelable(builder.cancelable);
        if (title == null) {
            return;
        }
        header.setVisibility(builder.showHeader ? View.VISIBLE : View.GONE);
        header.setBackgroundColor(builder.headerColor);
        if (builder.iconRes != 0) {
            icon.setImageResource(builder.iconRes);
        }
        title.setText(builder.title);
        title.setVisibility(builder.title == null ? View.GONE : View.VISIBLE);
        message.setText(builder.message);
        message.setVisibility(builder.message == null ? View.GONE : View.VISIBLE);
        positive.setText(builder.positiveText);
        positive.setVisibility(builder.positiveText == null ? View.GONE : View.VISIBLE);
        negative.setText(builder.negativeText);
        negative.setVisibility(builder.negativeText == null ? View.GONE : View.VISIBLE);
    }

    private int dp(int v) {
        return Math.round(v * getContext().getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence message;
        int headerColor = Color.DKGRAY;
        int iconRes;
        boolean cancelable = true;
        boolean showHeader;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;
        private MaterialDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence text) {
            title = text;
            return changed();
        }

        public Builder setMessage(CharSequence text) {
            message = text;
            return changed();
        }

        public Builder setHeaderBackgroundColor(int color) {
            headerColor = color;
            return changed();
        }

        public Builder setHeaderIcon(int drawableRes) {
            iconRes = drawableRes;
            return changed();
        }

        /** Whether Back closes the dialog. */
        public Builder setCancelable(boolean isCancelable) {
            cancelable = isCancelable;
            return changed();
        }

        public Builder showHeader(boolean show) {
            showHeader = show;
            return changed();
        }

        public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return changed();
        }

        public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            negativeText = context.getString(textRes);
            negativeListener = listener;
            return changed();
        }

        /** Creates the dialog; later settings still reach it. */
        public MaterialDialog create() {
            if (dialog == null) {
                dialog = new MaterialDialog(this);
            }
            dialog.bind();
            return dialog;
        }

        private Builder changed() {
            if (dialog != null) {
                dialog.bind();
            }
            return this;
        }
    }
}
