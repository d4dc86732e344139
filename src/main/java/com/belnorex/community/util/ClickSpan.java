/*
 * Turns the first occurrence of a given substring in a TextView into a clickable span that calls a
 * listener. It then installs link movement so that taps reach the span.
 */
package com.belnorex.community.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Makes a piece of a TextView's text clickable. Repeated calls on the same TextView keep the spans
 * already set.
 */
public class ClickSpan {

    public interface OnClickListener {
        void onClick();
    }

    public static void clickify(TextView view, String clickableText, final ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        // Only the first match is linked; if the text is not present, the view is left unchanged.
        int start = text.toString().indexOf(clickableText);
        if (start < 0) {
            return;
        }

        // Reusing an existing Spannable keeps earlier spans, while plain text is copied into a new
        // SpannableString.
        Spannable spannable = (text instanceof Spannable) ? (Spannable) text : new SpannableString(text);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        }, start, start + clickableText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spannable, TextView.BufferType.SPANNABLE);
        // Without LinkMovementMethod, the TextView would not deliver taps to the span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
