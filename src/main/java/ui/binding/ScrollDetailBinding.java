/*
 * Binds a detail layout: a ConstraintLayout root with a background image, a ScrollView and twelve
 * text views. bind resolves all fourteen children one after another and returns a binding only
 * when each is present; otherwise it throws a NullPointerException naming the first missing id.
 * Both inflate overloads inflate the layout without attaching, optionally add it to a parent, and
 * then call bind on the inflated root.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class ScrollDetailBinding implements ViewBinding {
    /**
     * Exposed only through getRoot; set to the view passed to bind after a cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout root;
    public final ImageView background;
    public final ScrollView scroll;
    public final TextView headerText;
    public final TextView nameText;
    public final TextView valueText;
    public final TextView priceText;
    public final TextView durationText;
    public final TextView sizeText;
    public final TextView formatText;
    public final TextView dateText;
    public final TextView statusText;
    public final TextView descriptionText;
    public final TextView noteText;
    public final TextView footerText;

    /**
     * Private so the only way to get an instance is through bind, which ensures none of the
     * fourteen references is null.
     */
    private ScrollDetailBinding(ConstraintLayout root, ImageView background, ScrollView scroll,
                                TextView headerText, TextView nameText, TextView valueText,
                                TextView priceText, TextView durationText, TextView sizeText,
                                TextView formatText, TextView dateText, TextView statusText,
                                TextView descriptionText, TextView noteText, TextView footerText) {
        this.root = root;
        this.background = background;
        this.scroll = scroll;
        this.headerText = headerText;
        this.nameText = nameText;
        this.valueText = valueText;
        this.priceText = priceText;
        this.durationText = durationText;
        this.sizeText = sizeText;
        this.formatText = formatText;
        this.dateText = dateText;
        this.statusText = statusText;
        this.descriptionText = descriptionText;
        this.noteText = noteText;
        this.footerText = footerText;
    }

    /**
     * The lookups are nested in a fixed order from background to footerText, and id is reassigned
     * before each one so the shared throw at the end knows which view failed. For example, if
     * everything through sizeText is found but formatText is missing, control leaves the nesting
     * with id equal to IdRes.formatText and the message names it. The first missing view stops the
     * chain, so later ids are never looked up.
     */
    public static ScrollDetailBinding bind(View view) {
        int id = IdRes.background;
        // As with every lookup here, the result is only checked for null; a view with this id but
        // of a different class would fail with ClassCastException on assignment.
        ImageView background = ViewBindings.findChildViewById(view, id);
        if (background != null) {
            id = IdRes.scroll;
            ScrollView scroll = ViewBindings.findChildViewById(view, id);
            if (scroll != null) {
                id = IdRes.headerText;
                TextView header = ViewBindings.findChildViewById(view, id);
                if (header != null) {
                    id = IdRes.nameText;
                    TextView name = ViewBindings.findChildViewById(view, id);
                    if (name != null) {
                        id = IdRes.valueText;
                        TextView value = ViewBindings.findChildViewById(view, id);
                        if (value != null) {
                            id = IdRes.captionText;
                            TextView price = ViewBindings.findChildViewById(view, id);
                            if (price != null) {
                                id = IdRes.durationText;
                                TextView duration = ViewBindings.findChildViewById(view, id);
                                if (duration != null) {
                                    id = IdRes.sizeText;
                                    TextView size = ViewBindings.findChildViewById(view, id);
                                    if (size != null) {
                                        id = IdRes.formatText;
                                        TextView format = ViewBindings.findChildViewById(view, id);
                                        if (format != null) {
                                            id = IdRes.dateText;
                                            TextView date = ViewBindings.findChildViewById(view, id);
                                            if (date != null) {
                                                id = IdRes.statusText;
                                                TextView status = ViewBindings.findChildViewById(view, id);
                                                if (status != null) {
                                                    id = IdRes.descriptionText;
                                                    TextView description = ViewBindings.findChildViewById(view, id);
                                                    if (description != null) {
                                                        id = IdRes.noteText;
                                                        TextView note = ViewBindings.findChildViewById(view, id);
                                                        if (note != null) {
                                                            id = IdRes.footerText;
                                                            TextView footer = ViewBindings.findChildViewById(view, id);
                                                            if (footer != null) {
                                                                // The arguments must follow the constructor's
                                                                // parameter order. Most are TextViews, so a swapped
                                                                // pair would still compile but bind the wrong
                                                                // fields.
                                                                return new ScrollDetailBinding((ConstraintLayout) view,
                                                                        background, scroll, header, name, value,
                                                                        price, duration, size, format, date, status,
                                                                        description, note, footer);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Turns the id that failed into its resource name so the exception says which view the
        // layout lacks.
        String name2 = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name2));
    }

    public static ScrollDetailBinding inflate(LayoutInflater inflater) {
        // Without a parent the root comes back detached, and no parent-based layout parameters are
        // produced for it.
        return inflate(inflater, null, false);
    }

    public static ScrollDetailBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the layout root, which bind needs. When
        // attachToParent is true the root is added to parent by hand, and a null parent then fails
        // at addView.
        View root = inflater.inflate(LayoutRes.scrollDetail, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
