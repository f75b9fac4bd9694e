/*
 * Holds typed references to the views of the LayoutRes.editPanel layout, resolved once from a
 * ConstraintLayout root so callers skip repeated findViewById calls. Either inflate method
 * inflates the layout and hands the root to bind. bind looks up each child by its IdRes constant
 * in a fixed sequence and constructs the binding only after every lookup has succeeded. A missing
 * child ends the sequence with a NullPointerException naming that resource, so a partially filled
 * binding is never returned.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/** A {@link ViewBinding} for a layout with a {@link ConstraintLayout} root. */
public final class EditPanelBinding2 implements ViewBinding {
  /**
   * The root is not looked up by ID. It is the view passed to bind, cast to ConstraintLayout, and
   * it is exposed only through getRoot.
   */
  @NonNull private final ConstraintLayout rootView;

  /**
   * Every public view field is non-null because bind builds the binding only after each lookup has
   * returned a view. These are views found below the root, never the root itself, because the
   * library lookup searches only the root's descendants.
   */
  @NonNull public final ConstraintLayout contentLayout;

  @NonNull public final FrameLayout frameTop;

  /**
   * The CardView fields need the androidx.cardview class from the imports; a view of another class
   * under that ID makes bind throw ClassCastException when the lookup result is assigned.
   */
  @NonNull public final CardView cardFirst;

  @NonNull public final CardView cardSecond;

  @NonNull public final CardView cardThird;

  @NonNull public final CardView cardFourth;

  /**
   * This class only holds recyclerMain and recyclerSecond; it sets no adapter or layout manager on
   * them.
   */
  @NonNull public final RecyclerView recyclerMain;

  @NonNull public final FrameLayout frameSecond;

  @NonNull public final FrameLayout frameThird;

  @NonNull public final FrameLayout frameFourth;

  @NonNull public final FrameLayout frameFifth;

  @NonNull public final ImageView imageFirst;

  @NonNull public final ImageView imageSecond;

  @NonNull public final ImageView imageThird;

  @NonNull public final ImageView imageFourth;

  /**
   * Declared as AppCompatImageView rather than ImageView, so the layout must put that class or a
   * subclass under this ID. A plain ImageView satisfies the neighbouring ImageView fields but
   * fails the cast here.
   */
  @NonNull public final AppCompatImageView iconFirst;

  @NonNull public final ImageView imageFifth;

  @NonNull public final AppCompatImageView iconSecond;

  @NonNull public final ImageView imageSixth;

  @NonNull public final ImageView imageSeventh;

  @NonNull public final ImageView imageEighth;

  @NonNull public final ImageView imageNinth;

  @NonNull public final ImageView imageTenth;

  @NonNull public final ImageView imageEleventh;

  @NonNull public final ImageView imageTwelfth;

  @NonNull public final ImageView imageThirteenth;

  @NonNull public final ImageView imageFourteenth;

  @NonNull public final ImageView imageFifteenth;

  @NonNull public final FrameLayout frameSixth;

  @NonNull public final FrameLayout frameSeventh;

  @NonNull public final ImageView imageSixteenth;

  /**
   * layoutLeft and layoutRight use appcompat's LinearLayoutCompat, which does not extend the
   * platform LinearLayout, so putting one in place of the other in the layout breaks bind.
   */
  @NonNull public final LinearLayoutCompat layoutLeft;

  @NonNull public final LinearLayoutCompat layoutRight;

  @NonNull public final Space spaceFirst;

  @NonNull public final RecyclerView recyclerSecond;

  @NonNull public final Space spaceSecond;

  @NonNull public final TextView textFirst;

  @NonNull public final RelativeLayout relativeLayoutMain;

  /**
   * textSecond, textFourth and textFifth are typed AppCompatTextView, while textFirst, textThird
   * and textSixth are plain TextView. AppCompatTextView extends TextView, so the plain-typed
   * fields also accept AppCompat instances, but not the reverse.
   */
  @NonNull public final AppCompatTextView textSecond;

  @NonNull public final ImageView imageSeventeenth;

  @NonNull public final TextView textThird;

  @NonNull public final AppCompatTextView textFourth;

  @NonNull public final AppCompatTextView textFifth;

  @NonNull public final TextView textSixth;

  /**
   * Typed as View, so any widget under this ID passes the lookup and no cast can fail for it.
   */
  @NonNull public final View dividerView;

  /**
   * The parameter order must match the argument list in bind exactly. Many adjacent parameters
   * share a type, so a swap would still compile but wire the wrong view to a field.
   */
  private EditPanelBinding2(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull FrameLayout frameTop,
      @NonNull CardView cardFirst,
      @NonNull CardView cardSecond,
      @NonNull CardView cardThird,
      @NonNull CardView cardFourth,
      @NonNull RecyclerView recyclerMain,
      @NonNull FrameLayout frameSecond,
      @NonNull FrameLayout frameThird,
      @NonNull FrameLayout frameFourth,
      @NonNull FrameLayout frameFifth,
      @NonNull ImageView imageFirst,
      @NonNull ImageView imageSecond,
      @NonNull ImageView imageThird,
      @NonNull ImageView imageFourth,
      @NonNull AppCompatImageView iconFirst,
      @NonNull ImageView imageFifth,
      @NonNull AppCompatImageView iconSecond,
      @NonNull ImageView imageSixth,
      @NonNull ImageView imageSeventh,
      @NonNull ImageView imageEighth,
      @NonNull ImageView imageNinth,
      @NonNull ImageView imageTenth,
      @NonNull ImageView imageEleventh,
      @NonNull ImageView imageTwelfth,
      @NonNull ImageView imageThirteenth,
      @NonNull ImageView imageFourteenth,
      @NonNull ImageView imageFifteenth,
      @NonNull FrameLayout frameSixth,
      @NonNull FrameLayout frameSeventh,
      @NonNull ImageView imageSixteenth,
      @NonNull LinearLayoutCompat layoutLeft,
      @NonNull LinearLayoutCompat layoutRight,
      @NonNull Space spaceFirst,
      @NonNull RecyclerView recyclerSecond,
      @NonNull Space spaceSecond,
      @NonNull TextView textFirst,
      @NonNull RelativeLayout relativeLayoutMain,
      @NonNull AppCompatTextView textSecond,
      @NonNull ImageView imageSeventeenth,
      @NonNull TextView textThird,
      @NonNull AppCompatTextView textFourth,
      @NonNull AppCompatTextView textFifth,
      @NonNull TextView textSixth,
      @NonNull View dividerView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.frameTop = frameTop;
    this.cardFirst = cardFirst;
    this.cardSecond = cardSecond;
    this.cardThird = cardThird;
    this.cardFourth = cardFourth;
    this.recyclerMain = recyclerMain;
    this.frameSecond = frameSecond;
    this.frameThird = frameThird;
    this.frameFourth = frameFourth;
    this.frameFifth = frameFifth;
    this.imageFirst = imageFirst;
    this.imageSecond = imageSecond;
    this.imageThird = imageThird;
    this.imageFourth = imageFourth;
    this.iconFirst = iconFirst;
    this.imageFifth = imageFifth;
    this.iconSecond = iconSecond;
    this.imageSixth = imageSixth;
    this.imageSeventh = imageSeventh;
    this.imageEighth = imageEighth;
    this.imageNinth = imageNinth;
    this.imageTenth = imageTenth;
    this.imageEleventh = imageEleventh;
    this.imageTwelfth = imageTwelfth;
    this.imageThirteenth = imageThirteenth;
    this.imageFourteenth = imageFourteenth;
    this.imageFifteenth = imageFifteenth;
    this.frameSixth = frameSixth;
    this.frameSeventh = frameSeventh;
    this.imageSixteenth = imageSixteenth;
    this.layoutLeft = layoutLeft;
    this.layoutRight = layoutRight;
    this.spaceFirst = spaceFirst;
    this.recyclerSecond = recyclerSecond;
    this.spaceSecond = spaceSecond;
    this.textFirst = textFirst;
    this.relativeLayoutMain = relativeLayoutMain;
    this.textSecond = textSecond;
    this.imageSeventeenth = imageSeventeenth;
    this.textThird = textThird;
    this.textFourth = textFourth;
    this.textFifth = textFifth;
    this.textSixth = textSixth;
    this.dividerView = dividerView;
  }

  /**
   * Returns the very view bind received, narrowed to ConstraintLayout by the covariant return type
   * so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent. With a null parent the inflater has no container to build
   * LayoutParams from, so the root's layout_ attributes from XML are not applied.
   */
  @NonNull
  public static EditPanelBinding2 inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditPanelBinding2 inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because with attachToRoot false it returns the
    // inflated root itself, which is what bind must receive. The parent, when given, still shapes
    // the root's LayoutParams.
    View root = inflater.inflate(LayoutRes.editPanel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each required child in a fixed sequence, so the ID reported is the first one missing
   * even if later ones are also absent. Lookups only read the tree, so bind works on a view that
   * is already attached.
   */
  @NonNull
  public static EditPanelBinding2 bind(@NonNull View rootView) {
    // Keeps the ID of the current lookup; when a lookup fails, control leaves the block with id
    // still naming the missing view.
    int id;
    // A labelled block used for early exit: every failed lookup breaks to the error code after it,
    // and the block's only normal exit is the return at its end, so reaching the code below always
    // means a view was missing. The label shares its name with the String variable below, which
    // Java allows because labels and variables live in separate namespaces.
    missingId: {
      id = IdRes.contentLayout;
      // findChildViewById is generic and its result is cast to the declared local type. A view
      // whose class does not match throws ClassCastException here instead of returning null. Null
      // comes back only when no descendant has the ID or the root is not a ViewGroup.
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = IdRes.frameTop;
      FrameLayout frameTop = ViewBindings.findChildViewById(rootView, id);
      if (frameTop == null) {
        break missingId;
      }

      id = IdRes.cardFirst;
      CardView cardFirst = ViewBindings.findChildViewById(rootView, id);
      if (cardFirst == null) {
        break missingId;
      }

      id = IdRes.cardSecond;
      CardView cardSecond = ViewBindings.findChildViewById(rootView, id);
      if (cardSecond == null) {
        break missingId;
      }

      id = IdRes.cardThird;
      CardView cardThird = ViewBindings.findChildViewById(rootView, id);
      if (cardThird == null) {
        break missingId;
      }

      id = IdRes.cardFourth;
      CardView cardFourth = ViewBindings.findChildViewById(rootView, id);
      if (cardFourth == null) {
        break missingId;
      }

      id = IdRes.recyclerMain;
      RecyclerView recyclerMain = ViewBindings.findChildViewById(rootView, id);
      if (recyclerMain == null) {
        break missingId;
      }

      id = IdRes.frameSecond;
      FrameLayout frameSecond = ViewBindings.findChildViewById(rootView, id);
      if (frameSecond == null) {
        break missingId;
      }

      id = IdRes.frameThird;
      FrameLayout frameThird = ViewBindings.findChildViewById(rootView, id);
      if (frameThird == null) {
        break missingId;
      }

      id = IdRes.frameFourth;
      FrameLayout frameFourth = ViewBindings.findChildViewById(rootView, id);
      if (frameFourth == null) {
        break missingId;
      }

      id = IdRes.frameFifth;
      FrameLayout frameFifth = ViewBindings.findChildViewById(rootView, id);
      if (frameFifth == null) {
        break missingId;
      }

      // The sequence mixes ImageView and AppCompatImageView IDs, so each local's declared type has
      // to follow the class the layout uses for that ID.
      id = IdRes.imageFirst;
      ImageView imageFirst = ViewBindings.findChildViewById(rootView, id);
      if (imageFirst == null) {
        break missingId;
      }

      id = IdRes.imageSecond;
      ImageView imageSecond = ViewBindings.findChildViewById(rootView, id);
      if (imageSecond == null) {
        break missingId;
      }

      id = IdRes.imageThird;
      ImageView imageThird = ViewBindings.findChildViewById(rootView, id);
      if (imageThird == null) {
        break missingId;
      }

      id = IdRes.imageFourth;
      ImageView imageFourth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourth == null) {
        break missingId;
      }

      id = IdRes.iconFirst;
      AppCompatImageView iconFirst = ViewBindings.findChildViewById(rootView, id);
      if (iconFirst == null) {
        break missingId;
      }

      id = IdRes.imageFifth;
      ImageView imageFifth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifth == null) {
        break missingId;
      }

      id = IdRes.iconSecond;
      AppCompatImageView iconSecond = ViewBindings.findChildViewById(rootView, id);
      if (iconSecond == null) {
        break missingId;
      }

      id = IdRes.imageSixth;
      ImageView imageSixth = ViewBindings.findChildViewById(rootView, id);
      if (imageSixth == null) {
        break missingId;
      }

      id = IdRes.imageSeventh;
      ImageView imageSeventh = ViewBindings.findChildViewById(rootView, id);
      if (imageSeventh == null) {
        break missingId;
      }

      id = IdRes.imageEighth;
      ImageView imageEighth = ViewBindings.findChildViewById(rootView, id);
      if (imageEighth == null) {
        break missingId;
      }

      id = IdRes.imageNinth;
      ImageView imageNinth = ViewBindings.findChildViewById(rootView, id);
      if (imageNinth == null) {
        break missingId;
      }

      id = IdRes.imageTenth;
      ImageView imageTenth = ViewBindings.findChildViewById(rootView, id);
      if (imageTenth == null) {
        break missingId;
      }

      id = IdRes.imageEleventh;
      ImageView imageEleventh = ViewBindings.findChildViewById(rootView, id);
      if (imageEleventh == null) {
        break missingId;
      }

      id = IdRes.imageTwelfth;
      ImageView imageTwelfth = ViewBindings.findChildViewById(rootView, id);
      if (imageTwelfth == null) {
        break missingId;
      }

      id = IdRes.imageThirteenth;
      ImageView imageThirteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageThirteenth == null) {
        break missingId;
      }

      id = IdRes.imageFourteenth;
      ImageView imageFourteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageFourteenth == null) {
        break missingId;
      }

      id = IdRes.imageFifteenth;
      ImageView imageFifteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageFifteenth == null) {
        break missingId;
      }

      id = IdRes.frameSixth;
      FrameLayout frameSixth = ViewBindings.findChildViewById(rootView, id);
      if (frameSixth == null) {
        break missingId;
      }

      id = IdRes.frameSeventh;
      FrameLayout frameSeventh = ViewBindings.findChildViewById(rootView, id);
      if (frameSeventh == null) {
        break missingId;
      }

      id = IdRes.imageSixteenth;
      ImageView imageSixteenth = ViewBindings.findChildViewById(rootView, id);
      if (imageSixteenth == null) {
        break missingId;
      }

      id = IdRes.layoutLeft;
      LinearLayoutCompat layoutLeft = ViewBindings.findChildViewById(rootView, id);
      if (layoutLeft == null) {
        break missingId;
      }

      id = IdRes.layoutRight;
      LinearLayoutCompat layoutRight = ViewBindings.findChildViewById(rootView, id);
      if (layoutRight == null) {
        break missingId;
      }

      id = IdRes.spaceFirst;
      Space spaceFirst = ViewBindings.findChildViewById(rootView, id);
      if (spaceFirst == null) {
        break missingId;
      }

      id = IdRes.recyclerSecond;
      RecyclerView recyclerSecond = ViewBindings.findChildViewById(rootView, id);
      if (recyclerSecond == null) {
        break missingId;
      }

      id = IdRes.spaceSecond;
      Space spaceSecond = ViewBindings.findChildViewById(rootView, id);
      if (spaceSecond == null) {
        break missingId;
      }

      id = IdRes.textFirst;
      TextView textFirst = ViewBindings.findChildViewById(rootView, id);
      if (textFirst == null) {
        break missingId;
      }

      // Lookups search the whole subtree below the root, not only its direct children, so a view
      // several levels deep, even inside a container like this one, is still found.
      id = IdRes.relativeLayoutMain;
      RelativeLayout relativeLayoutMain = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutMain == null) {
        break missingId;
      }

      id = IdRes.textSecond;
      AppCompatTextView textSecond = ViewBindings.findChildViewById(rootView, id);
      if (textSecond == null) {
        break missingId;
      }

      id = IdRes.imageSeventeenth;
      ImageView imageSeventeenth = ViewBindings.findChildViewById(rootView, id);
      if (imageSeventeenth == null) {
        break missingId;
      }

      id = IdRes.textThird;
      TextView textThird = ViewBindings.findChildViewById(rootView, id);
      if (textThird == null) {
        break missingId;
      }

      id = IdRes.textFourth;
      AppCompatTextView textFourth = ViewBindings.findChildViewById(rootView, id);
      if (textFourth == null) {
        break missingId;
      }

      id = IdRes.textFifth;
      AppCompatTextView textFifth = ViewBindings.findChildViewById(rootView, id);
      if (textFifth == null) {
        break missingId;
      }

      id = IdRes.textSixth;
      TextView textSixth = ViewBindings.findChildViewById(rootView, id);
      if (textSixth == null) {
        break missingId;
      }

      id = IdRes.dividerView;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all lookups pass. A root of another
      // class with all children present therefore fails with ClassCastException instead of the
      // missing-view message.
      return new EditPanelBinding2((ConstraintLayout) rootView, contentLayout, frameTop, cardFirst,
          cardSecond, cardThird, cardFourth, recyclerMain, frameSecond, frameThird, frameFourth,
          frameFifth, imageFirst, imageSecond, imageThird, imageFourth, iconFirst, imageFifth,
          iconSecond, imageSixth, imageSeventh, imageEighth, imageNinth, imageTenth, imageEleventh,
          imageTwelfth, imageThirteenth, imageFourteenth, imageFifteenth, frameSixth, frameSeventh,
          imageSixteenth, layoutLeft, layoutRight, spaceFirst, recyclerSecond, spaceSecond,
          textFirst, relativeLayoutMain, textSecond, imageSeventeenth, textThird,
          textFourth, textFifth, textSixth, dividerView);
    }
    // Turns the numeric ID into its full resource name of the form package:type/entry to make the
    // message readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown before any binding exists, so a caller never receives a half-bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
