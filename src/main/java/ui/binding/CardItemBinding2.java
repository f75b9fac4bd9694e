/*
 * Holds typed references to the views of the card item layout so callers need no lookups of their
 * own. Callers either inflate the layout through one of the inflate overloads, which end in bind,
 * or pass an already inflated tree to bind. bind resolves ten required child views by id in a
 * fixed order and fails with a NullPointerException naming the first one it cannot find, so a
 * built binding never has a null field.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

public final class CardItemBinding2 implements ViewBinding {
    /**
     * Kept private and exposed through getRoot; it is the view passed to bind, cast to
     * ConstraintLayout.
     */
    private final ConstraintLayout root;
    public final CardView card;
    public final ConstraintLayout contentPanel;
    public final ConstraintLayout infoPanel;
    public final RelativeLayout actionBar;
    public final ImageView thumb;
    public final ConstraintLayout footerPanel;
    public final TextView titleText;
    public final TextView subtitleText;
    public final TextView timeText;
    public final View divider;

    /**
     * Private so that instances come only from bind, after every view has been checked for null.
     */
    private CardItemBinding2(ConstraintLayout root, CardView card, ConstraintLayout contentPanel,
                             ConstraintLayout infoPanel, RelativeLayout actionBar, ImageView thumb,
                             ConstraintLayout footerPanel, TextView titleText, TextView subtitleText,
                             TextView timeText, View divider) {
        this.root = root;
        this.card = card;
        this.contentPanel = contentPanel;
        this.infoPanel = infoPanel;
        this.actionBar = actionBar;
        this.thumb = thumb;
        this.footerPanel = footerPanel;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.timeText = timeText;
        this.divider = divider;
    }

    /**
     * Each lookup searches beneath view through ViewBindings.findChildViewById. id is reassigned
     * before every lookup, so when the nesting falls through it still holds the id that failed.
     * For example, if card and contentPanel are found but infoPanel is not, control skips to the
     * throw with id equal to IdRes.infoPanel.
     */
    public static CardItemBinding2 bind(View view) {
        int id = IdRes.card;
        CardView card = ViewBindings.findChildViewById(view, id);
        if (card != null) {
            id = IdRes.contentPanel;
            ConstraintLayout contentPanel = ViewBindings.findChildViewById(view, id);
            if (contentPanel != null) {
                id = IdRes.infoPanel;
                ConstraintLayout infoPanel = ViewBindings.findChildViewById(view, id);
                if (infoPanel != null) {
                    id = IdRes.actionBar;
                    RelativeLayout actionBar = ViewBindings.findChildViewById(view, id);
                    if (actionBar != null) {
                        id = IdRes.thumb;
                        ImageView thumb = ViewBindings.findChildViewById(view, id);
                        if (thumb != null) {
                            id = IdRes.footerPanel;
                            ConstraintLayout footerPanel = ViewBindings.findChildViewById(view, id);
                            if (footerPanel != null) {
                                id = IdRes.titleText;
                                TextView titleText = ViewBindings.findChildViewById(view, id);
                                if (titleText != null) {
                                    id = IdRes.subtitleText;
                                    TextView subtitleText = ViewBindings.findChildViewById(view, id);
                                    if (subtitleText != null) {
                                        id = IdRes.timeText;
                                        TextView timeText = ViewBindings.findChildViewById(view, id);
                                        if (timeText != null) {
                                            id = IdRes.divider;
                                            View divider = ViewBindings.findChildViewById(view, id);
                                            if (divider != null) {
                                                // The cast requires the root of the bound tree to be
                                                // a ConstraintLayout; any other type raises
                                                // ClassCastException here even when all children
                                                // were found.
                                                return new CardItemBinding2((ConstraintLayout) view, card,
                                                        contentPanel, infoPanel, actionBar, thumb, footerPanel,
                                                        titleText, subtitleText, timeText, divider);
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
        // Reached only when some lookup returned null; the resource name turns the numeric id into
        // a readable name for the message.
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static CardItemBinding2 inflate(LayoutInflater inflater) {
        // With a null parent nothing is attached, and no parent-based layout parameters are
        // produced for the root.
        return inflate(inflater, null, false);
    }

    public static CardItemBinding2 inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so the inflater returns the inflated root itself and parent only
        // supplies layout parameters; attaching is done by hand below, which needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(LayoutRes.cardItem, parent, false);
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
