/*
 * Wraps the inflated popup layout and exposes its five action views as fields, and only bind
 * builds an instance. Both inflate overloads inflate the layout and then go through bind, so every
 * path ends in the same id lookups. The one-argument form inflates with no parent and attaches
 * nothing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.mivii.mvlite.editor.R;

/**
 * View binding of R.layout.pop_menu (the editor's layer popup), as view binding generates it: the
 * top action is the replace entry, the bottom action the filter, the text action crop or adjust,
 * the gradient action the advanced entry.
 */
public final class PopMenuBinding implements ViewBinding {
  @NonNull
  private final android.widget.LinearLayout rootView;

  @NonNull
  public final android.widget.TextView topAction;

  @NonNull
  public final android.widget.TextView bottomAction;

  @NonNull
  public final android.widget.TextView textAction;

  @NonNull
  public final android.widget.ImageView iconAction;

  @NonNull
  public final com.cydelor.base.view.GradientColorWithingDrawableTextView gradientAction;

  private PopMenuBinding(@NonNull android.widget.LinearLayout rootView, android.widget.TextView topAction, android.widget.TextView bottomAction, android.widget.TextView textAction, android.widget.ImageView iconAction, com.cydelor.base.view.GradientColorWithingDrawableTextView gradientAction) {
    this.rootView = rootView;
    this.topAction = topAction;
    this.bottomAction = bottomAction;
    this.textAction = textAction;
    this.iconAction = iconAction;
    this.gradientAction = gradientAction;
  }

  @Override
  @NonNull
  public android.widget.LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_ attributes on the popup's root are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopMenuBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and then adding the view by hand makes the inflater return the
    // layout's own root rather than the parent, while a non-null parent still supplies layout
    // params. attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.pop_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopMenuBinding bind(@NonNull View rootView) {
    // The lookups are passed on as found, so a layout without one of these ids gives a null field
    // rather than an exception.
    android.widget.TextView topAction = ViewBindings.findChildViewById(rootView, R.id.replace_album);
    android.widget.TextView bottomAction = ViewBindings.findChildViewById(rootView, R.id.replace_filter);
    android.widget.TextView textAction = ViewBindings.findChildViewById(rootView, R.id.replace_crop);
    android.widget.ImageView iconAction = ViewBindings.findChildViewById(rootView, R.id.replace_icon);
    com.cydelor.base.view.GradientColorWithingDrawableTextView gradientAction = ViewBindings.findChildViewById(rootView, R.id.replace_advance);
    // The root must be a LinearLayout; any other view type throws ClassCastException.
    return new PopMenuBinding((android.widget.LinearLayout) rootView, topAction, bottomAction, textAction, iconAction, gradientAction);
  }
}
