/*
 * Declares a data-binding holder for a layout with one gradient text view and four plain text
 * views; concrete subclasses supply the views and the binding work.
 */
package ui.binding;

import android.view.View;
import android.widget.TextView;

import com.cydelor.base.view.GradientColorWithingDrawableTextView;

public abstract class GradientTextBinding extends androidx.databinding.ViewDataBinding {
    public final TextView titleText;
    public final GradientColorWithingDrawableTextView gradientText;
    public final TextView subtitleText;
    public final TextView descriptionText;
    public final TextView footerText;

    /**
     * Passes context, root and dummyId to ViewDataBinding unchanged and stores the five views as
     * given, without null checks.
     */
    protected GradientTextBinding(
            Object context,
            View root,
            int dummyId,
            TextView titleText,
            GradientColorWithingDrawableTextView gradientText,
            TextView subtitleText,
            TextView descriptionText,
            TextView footerText) {
        super(context, root, dummyId);
        this.titleText = titleText;
        this.gradientText = gradientText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.footerText = footerText;
    }
}
