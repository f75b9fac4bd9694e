/*
 * Gives typed, final references to the required views of an inflated progress_item tree. Its
 * RelativeLayout root contains further RelativeLayouts, image views, text views and a
 * RoundRectProgressBar. inflate builds the tree without attaching it, optionally adds it to a
 * parent, and passes the root to bind. bind looks up each child by id in a fixed order and
 * constructs the object only when all were found; otherwise it throws a NullPointerException that
 * names the first missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.base.view.RoundRectProgressBar;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

// View binding for the progress_item layout.
public final class ProgressItemBinding implements ViewBinding {
   /**
    * Returned by getRoot. bind passes the same RelativeLayout for layoutRoot, so the two fields
    * always reference one object.
    */
   private final RelativeLayout rootView;
   public final RelativeLayout relativeLayout;
   // The root view itself, also exposed as a public field.
   public final RelativeLayout layoutRoot;
   public final RelativeLayout relativeLayout2;
   public final ImageView imageView;
   public final ImageView imageView2;
   public final ImageView imageView3;
   public final ImageView imageView4;
   public final RelativeLayout relativeLayout3;
   public final TextView textView3;
   public final TextView textView4;
   /**
    * Cast to RoundRectProgressBar in bind, so the view under IdRes.progressBar must be that class
    * or a subclass. A stock ProgressBar there throws ClassCastException.
    */
   public final RoundRectProgressBar progressBar;
   public final ImageView imageView5;
   public final TextView textView5;

   /**
    * Private; only bind calls it, and only after every lookup returned a view.
    */
   private ProgressItemBinding(RelativeLayout rootView, RelativeLayout relativeLayout, RelativeLayout layoutRoot, RelativeLayout relativeLayout2, ImageView imageView, ImageView imageView2, ImageView imageView3, ImageView imageView4, RelativeLayout relativeLayout3, TextView textView3, TextView textView4, RoundRectProgressBar progressBar, ImageView imageView5, TextView textView5) {
      super();
      this.rootView = rootView;
      this.relativeLayout = relativeLayout;
      this.layoutRoot = layoutRoot;
      this.relativeLayout2 = relativeLayout2;
      this.imageView = imageView;
      this.imageView2 = imageView2;
      this.imageView3 = imageView3;
      this.imageView4 = imageView4;
      this.relativeLayout3 = relativeLayout3;
      this.textView3 = textView3;
      this.textView4 = textView4;
      this.progressBar = progressBar;
      this.imageView5 = imageView5;
      this.textView5 = textView5;
   }

   public static ProgressItemBinding bind(View rootView) {
      // id holds the current lookup's id so the final throw can name it. Example: if imageView3 is
      // absent, id stays IdRes.imageView3, and imageView4 onward are never tried.
      int id = IdRes.relativeLayout;
      RelativeLayout relativeLayout = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
      if(relativeLayout != null) {
         // The root is cast right after the first lookup succeeds, not at the end. A root that is
         // not a RelativeLayout but has relativeLayout fails here with ClassCastException. A root
         // lacking relativeLayout fails with NullPointerException first.
         RelativeLayout layoutRoot = (RelativeLayout)rootView;
         id = IdRes.relativeLayout2;
         RelativeLayout relativeLayout2 = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
         if(relativeLayout2 != null) {
            id = IdRes.imageView;
            ImageView imageView = (ImageView)ViewBindings.findChildViewById(rootView, id);
            if(imageView != null) {
               id = IdRes.imageView2;
               ImageView imageView2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
               if(imageView2 != null) {
                  id = IdRes.imageView3;
                  ImageView imageView3 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                  if(imageView3 != null) {
                     id = IdRes.imageView4;
                     ImageView imageView4 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                     if(imageView4 != null) {
                        id = IdRes.relativeLayout3;
                        RelativeLayout relativeLayout3 = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
                        if(relativeLayout3 != null) {
                           id = IdRes.textView3;
                           TextView textView3 = (TextView)ViewBindings.findChildViewById(rootView, id);
                           if(textView3 != null) {
                              id = IdRes.textView4;
                              TextView textView4 = (TextView)ViewBindings.findChildViewById(rootView, id);
                              if(textView4 != null) {
                                 id = IdRes.progressBar;
                                 RoundRectProgressBar progressBar = (RoundRectProgressBar)ViewBindings.findChildViewById(rootView, id);
                                 if(progressBar != null) {
                                    id = IdRes.imageView5;
                                    ImageView imageView5 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                    if(imageView5 != null) {
                                       id = IdRes.textView5;
                                       TextView textView5 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                       if(textView5 != null) {
                                          // layoutRoot appears twice: as the private root for
                                          // getRoot and as the public layoutRoot field.
                                          return new ProgressItemBinding(layoutRoot, relativeLayout, layoutRoot, relativeLayout2, imageView, imageView2, imageView3, imageView4, relativeLayout3, textView3, textView4, progressBar, imageView5, textView5);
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

      // Reached only after a null lookup. getResourceName turns the id left in id into its full
      // resource name for the message.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
   }

   public static ProgressItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // attachToParent is false, so inflate returns the new root for bind, while a non-null parent
      // still supplies layout params.
      View root = inflater.inflate(LayoutRes.progress_item, parent, false);
      if(attachToParent) {
         // Throws NullPointerException if parent is null while attachToParent is true.
         parent.addView(root);
      }

      // bind runs after addView, so a missing view throws with the root already added to parent.
      return bind(root);
   }

   @Override
   public RelativeLayout getRoot() {
      return this.rootView;
   }
}
