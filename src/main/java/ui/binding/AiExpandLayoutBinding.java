/*
 * Gives typed, final references to the required child views of an inflated ai_expand_layout tree,
 * so callers avoid repeated id lookups. inflate creates the tree without attaching it, optionally
 * adds it to a parent, then hands the root to bind. bind resolves each child by id in a fixed
 * order and builds the nested TextItemBinding and OverlayItemBinding from their included views. It
 * constructs the object only after every lookup succeeded; the first missing view ends it with a
 * NullPointerException naming that id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;
import com.cydelor.edit.view.AiExpandView;

// View binding for the ai_expand_layout layout.
public final class AiExpandLayoutBinding implements ViewBinding {
   /**
    * Returned by getRoot. bind passes the same ConstraintLayout here and to layoutRoot, so both
    * fields always reference one object.
    */
   private final ConstraintLayout rootView;
   public final AiExpandView aiExpandView;
   public final ConstraintLayout constraintLayout;
   public final FrameLayout frameLayout;
   public final FrameLayout frameLayout2;
   /**
    * Built from the view found under IdRes.textItem, so its own fields reflect that included
    * sub-tree rather than the whole layout.
    */
   public final TextItemBinding textItem;
   public final FrameLayout frameLayout3;
   // The root view itself, also exposed as a public field.
   public final ConstraintLayout layoutRoot;
   public final Space space;
   public final OverlayItemBinding overlayItem;
   public final TextView textView;
   public final TextView textView2;
   public final View view;
   public final ViewPager2 viewPager;
   public final View view2;

   /**
    * Private, so bind is the only caller. It stores its arguments without checks and relies on
    * bind having rejected nulls.
    */
   private AiExpandLayoutBinding(ConstraintLayout rootView, AiExpandView aiExpandView, ConstraintLayout constraintLayout, FrameLayout frameLayout, FrameLayout frameLayout2, TextItemBinding textItem, FrameLayout frameLayout3, ConstraintLayout layoutRoot, Space space, OverlayItemBinding overlayItem, TextView textView, TextView textView2, View view, ViewPager2 viewPager, View view2) {
      super();
      this.rootView = rootView;
      this.aiExpandView = aiExpandView;
      this.constraintLayout = constraintLayout;
      this.frameLayout = frameLayout;
      this.frameLayout2 = frameLayout2;
      this.textItem = textItem;
      this.frameLayout3 = frameLayout3;
      this.layoutRoot = layoutRoot;
      this.space = space;
      this.overlayItem = overlayItem;
      this.textView = textView;
      this.textView2 = textView2;
      this.view = view;
      this.viewPager = viewPager;
      this.view2 = view2;
   }

   public static AiExpandLayoutBinding bind(View rootView) {
      // id is overwritten before every lookup, so on failure it still holds the id that was
      // missing. Example: if frameLayout2 is absent, the nesting unwinds with id equal to
      // IdRes.frameLayout2 and the message names that resource; frameLayout3 and later views are
      // never tried.
      int id = IdRes.aiExpandView;
      // Casts are not checked against the layout. A view of the wrong class under this id throws
      // ClassCastException here instead of reaching the NullPointerException below.
      AiExpandView aiExpandView = (AiExpandView)ViewBindings.findChildViewById(rootView, id);
      if(aiExpandView != null) {
         id = IdRes.constraintLayout;
         ConstraintLayout constraintLayout = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
         if(constraintLayout != null) {
            id = IdRes.frameLayout;
            FrameLayout frameLayout = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
            if(frameLayout != null) {
               id = IdRes.frameLayout2;
               FrameLayout frameLayout2 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
               if(frameLayout2 != null) {
                  id = IdRes.textItem;
                  View textItemView = ViewBindings.findChildViewById(rootView, id);
                  if(textItemView != null) {
                     // The nested binding is built as soon as its view is found, before the
                     // remaining lookups, so anything its bind throws stops this method here.
                     TextItemBinding textItem = TextItemBinding.bind(textItemView);
                     id = IdRes.frameLayout3;
                     FrameLayout frameLayout3 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                     if(frameLayout3 != null) {
                        // The root is cast only here, after six child lookups. If it is not a
                        // ConstraintLayout, ClassCastException is raised only for trees that
                        // contain those children.
                        ConstraintLayout layoutRoot = (ConstraintLayout)rootView;
                        id = IdRes.space;
                        Space space = (Space)ViewBindings.findChildViewById(rootView, id);
                        if(space != null) {
                           id = IdRes.overlayItem;
                           View overlayItemView = ViewBindings.findChildViewById(rootView, id);
                           if(overlayItemView != null) {
                              OverlayItemBinding overlayItem = OverlayItemBinding.bind(overlayItemView);
                              id = IdRes.textView;
                              TextView textView = (TextView)ViewBindings.findChildViewById(rootView, id);
                              if(textView != null) {
                                 id = IdRes.textView2;
                                 TextView textView2 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                 if(textView2 != null) {
                                    id = IdRes.view;
                                    View view = ViewBindings.findChildViewById(rootView, id);
                                    if(view != null) {
                                       id = IdRes.viewPager;
                                       ViewPager2 viewPager = (ViewPager2)ViewBindings.findChildViewById(rootView, id);
                                       if(viewPager != null) {
                                          id = IdRes.view2;
                                          View view2 = ViewBindings.findChildViewById(rootView, id);
                                          if(view2 != null) {
                                             // layoutRoot is passed twice: once as the private
                                             // root for getRoot and once as the public layoutRoot
                                             // field.
                                             return new AiExpandLayoutBinding(layoutRoot, aiExpandView, constraintLayout, frameLayout, frameLayout2, textItem, frameLayout3, layoutRoot, space, overlayItem, textView, textView2, view, viewPager, view2);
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

      // Reached only after a null lookup. getResourceName turns the id left in id into its
      // package:type/entry name for the message.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
   }

   public static AiExpandLayoutBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static AiExpandLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Always inflates with attachToParent false, so the call returns the new root, which bind
      // needs. A non-null parent still supplies layout params, and attaching is done by hand
      // below.
      View root = inflater.inflate(LayoutRes.ai_expand_layout, parent, false);
      if(attachToParent) {
         // A null parent with attachToParent true throws NullPointerException here.
         parent.addView(root);
      }

      // bind runs after addView, so when it throws, the root may already sit inside parent.
      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      return this.rootView;
   }
}
