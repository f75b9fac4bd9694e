package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

// View binding for the edit_panel layout.
public final class EditPanelBinding implements ViewBinding {
   /**
    * The view given to bind. This class has no public root field, so getRoot is the only way to
    * reach it.
    */
   private final ConstraintLayout rootView;
   public final ConstraintLayout constraintLayout2;
   public final FrameLayout frameLayout4;
   public final CardView cardView;
   public final CardView cardView2;
   public final CardView cardView3;
   public final CardView cardView4;
   public final RecyclerView recyclerView;
   public final FrameLayout frameLayout5;
   public final FrameLayout frameLayout6;
   public final FrameLayout frameLayout7;
   public final FrameLayout frameLayout8;
   public final ImageView imageView6;
   public final ImageView imageView7;
   public final ImageView imageView8;
   public final ImageView imageView9;
   /**
    * Declared as AppCompatImageView, unlike the plain ImageView fields around it. bind casts to
    * that class, so the view under IdRes.imageView10 must be one.
    */
   public final AppCompatImageView imageView10;
   public final ImageView imageView11;
   /**
    * Same AppCompatImageView requirement as imageView10, here for IdRes.imageView12.
    */
   public final AppCompatImageView imageView12;
   public final ImageView imageView13;
   public final ImageView imageView14;
   public final ImageView imageView15;
   public final ImageView imageView16;
   public final ImageView imageView17;
   public final ImageView imageView18;
   public final ImageView imageView19;
   public final ImageView imageView20;
   public final ImageView imageView21;
   public final ImageView imageView22;
   public final FrameLayout frameLayout9;
   public final FrameLayout frameLayout10;
   public final ImageView imageView23;
   public final LinearLayoutCompat linearLayout;
   public final LinearLayoutCompat linearLayout2;
   public final Space space2;
   public final RecyclerView recyclerView2;
   public final Space space3;
   public final TextView textView6;
   /**
    * A plain RelativeLayout, not a nested binding, so none of its children are checked by bind. In
    * AiExpandLayoutBinding, the view under the same id name is wrapped in OverlayItemBinding
    * instead.
    */
   public final RelativeLayout overlayItem;
   /**
    * One of three AppCompatTextView fields, with textView9 and textView10. bind's casts require
    * the inflated views to be of that class.
    */
   public final AppCompatTextView textView7;
   public final ImageView imageView24;
   public final TextView textView8;
   public final AppCompatTextView textView9;
   public final AppCompatTextView textView10;
   public final TextView textView11;
   public final View view2;

   /**
    * Called only from bind, after all forty-five child views are non-null. The parameter order
    * matches the argument list at the end of bind, and several neighbouring parameters share a
    * type. Swapping two of the same type would still compile but would assign the wrong views.
    */
   private EditPanelBinding(ConstraintLayout rootView, ConstraintLayout constraintLayout2, FrameLayout frameLayout4, CardView cardView, CardView cardView2, CardView cardView3, CardView cardView4, RecyclerView recyclerView, FrameLayout frameLayout5, FrameLayout frameLayout6, FrameLayout frameLayout7, FrameLayout frameLayout8, ImageView imageView6, ImageView imageView7, ImageView imageView8, ImageView imageView9, AppCompatImageView imageView10, ImageView imageView11, AppCompatImageView imageView12, ImageView imageView13, ImageView imageView14, ImageView imageView15, ImageView imageView16, ImageView imageView17, ImageView imageView18, ImageView imageView19, ImageView imageView20, ImageView imageView21, ImageView imageView22, FrameLayout frameLayout9, FrameLayout frameLayout10, ImageView imageView23, LinearLayoutCompat linearLayout, LinearLayoutCompat linearLayout2, Space space2, RecyclerView recyclerView2, Space space3, TextView textView6, RelativeLayout overlayItem, AppCompatTextView textView7, ImageView imageView24, TextView textView8, AppCompatTextView textView9, AppCompatTextView textView10, TextView textView11, View view2) {
      super();
      this.rootView = rootView;
      this.constraintLayout2 = constraintLayout2;
      this.frameLayout4 = frameLayout4;
      this.cardView = cardView;
      this.cardView2 = cardView2;
      this.cardView3 = cardView3;
      this.cardView4 = cardView4;
      this.recyclerView = recyclerView;
      this.frameLayout5 = frameLayout5;
      this.frameLayout6 = frameLayout6;
      this.frameLayout7 = frameLayout7;
      this.frameLayout8 = frameLayout8;
      this.imageView6 = imageView6;
      this.imageView7 = imageView7;
      this.imageView8 = imageView8;
      this.imageView9 = imageView9;
      this.imageView10 = imageView10;
      this.imageView11 = imageView11;
      this.imageView12 = imageView12;
      this.imageView13 = imageView13;
      this.imageView14 = imageView14;
      this.imageView15 = imageView15;
      this.imageView16 = imageView16;
      this.imageView17 = imageView17;
      this.imageView18 = imageView18;
      this.imageView19 = imageView19;
      this.imageView20 = imageView20;
      this.imageView21 = imageView21;
      this.imageView22 = imageView22;
      this.frameLayout9 = frameLayout9;
      this.frameLayout10 = frameLayout10;
      this.imageView23 = imageView23;
      this.linearLayout = linearLayout;
      this.linearLayout2 = linearLayout2;
      this.space2 = space2;
      this.recyclerView2 = recyclerView2;
      this.space3 = space3;
      this.textView6 = textView6;
      this.overlayItem = overlayItem;
      this.textView7 = textView7;
      this.imageView24 = imageView24;
      this.textView8 = textView8;
      this.textView9 = textView9;
      this.textView10 = textView10;
      this.textView11 = textView11;
      this.view2 = view2;
   }

   /**
    * Looks up forty-five children in a fixed order and throws at the first one missing, so no
    * partial binding is ever returned. id is set before each lookup, so the exception names that
    * first missing view. Adding a view to edit_panel as a required field takes four changes that
    * must agree: a lookup, a null guard, a field, and a constructor parameter.
    */
   public static EditPanelBinding bind(View rootView) {
      int id = IdRes.constraintLayout2;
      // If this first lookup is null, the exception names constraintLayout2, because id already
      // holds it.
      ConstraintLayout constraintLayout2 = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
      if(constraintLayout2 != null) {
         id = IdRes.frameLayout4;
         FrameLayout frameLayout4 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
         if(frameLayout4 != null) {
            id = IdRes.cardView;
            // The four cards are required one after another. A view with one of these ids that is
            // not a CardView throws ClassCastException here, not the missing-view exception.
            CardView cardView = (CardView)ViewBindings.findChildViewById(rootView, id);
            if(cardView != null) {
               id = IdRes.cardView2;
               CardView cardView2 = (CardView)ViewBindings.findChildViewById(rootView, id);
               if(cardView2 != null) {
                  id = IdRes.cardView3;
                  CardView cardView3 = (CardView)ViewBindings.findChildViewById(rootView, id);
                  if(cardView3 != null) {
                     id = IdRes.cardView4;
                     CardView cardView4 = (CardView)ViewBindings.findChildViewById(rootView, id);
                     if(cardView4 != null) {
                        id = IdRes.recyclerView;
                        // Only the view's presence is checked. Its adapter and layout manager are
                        // not set here.
                        RecyclerView recyclerView = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                        if(recyclerView != null) {
                           id = IdRes.frameLayout5;
                           FrameLayout frameLayout5 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                           if(frameLayout5 != null) {
                              id = IdRes.frameLayout6;
                              FrameLayout frameLayout6 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                              if(frameLayout6 != null) {
                                 id = IdRes.frameLayout7;
                                 FrameLayout frameLayout7 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                 if(frameLayout7 != null) {
                                    id = IdRes.frameLayout8;
                                    FrameLayout frameLayout8 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                    if(frameLayout8 != null) {
                                       id = IdRes.imageView6;
                                       ImageView imageView6 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                       if(imageView6 != null) {
                                          id = IdRes.imageView7;
                                          ImageView imageView7 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                          if(imageView7 != null) {
                                             id = IdRes.imageView8;
                                             ImageView imageView8 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                             if(imageView8 != null) {
                                                id = IdRes.imageView9;
                                                ImageView imageView9 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                if(imageView9 != null) {
                                                   id = IdRes.imageView10;
                                                   // Fails with ClassCastException if the inflated view
                                                   // under this id is not an AppCompatImageView.
                                                   AppCompatImageView imageView10 = (AppCompatImageView)ViewBindings.findChildViewById(rootView, id);
                                                   if(imageView10 != null) {
                                                      id = IdRes.imageView11;
                                                      ImageView imageView11 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                      if(imageView11 != null) {
                                                         id = IdRes.imageView12;
                                                         // Same AppCompatImageView cast as imageView10.
                                                         AppCompatImageView imageView12 = (AppCompatImageView)ViewBindings.findChildViewById(rootView, id);
                                                         if(imageView12 != null) {
                                                            id = IdRes.imageView13;
                                                            ImageView imageView13 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                            if(imageView13 != null) {
                                                               id = IdRes.imageView14;
                                                               ImageView imageView14 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                               if(imageView14 != null) {
                                                                  id = IdRes.imageView15;
                                                                  ImageView imageView15 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                  if(imageView15 != null) {
                                                                     id = IdRes.imageView16;
                                                                     ImageView imageView16 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                     if(imageView16 != null) {
                                                                        id = IdRes.imageView17;
                                                                        ImageView imageView17 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                        if(imageView17 != null) {
                                                                           id = IdRes.imageView18;
                                                                           ImageView imageView18 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                           if(imageView18 != null) {
                                                                              id = IdRes.imageView19;
                                                                              ImageView imageView19 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                              if(imageView19 != null) {
                                                                                 id = IdRes.imageView20;
                                                                                 ImageView imageView20 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                 if(imageView20 != null) {
                                                                                    id = IdRes.imageView21;
                                                                                    ImageView imageView21 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                    if(imageView21 != null) {
                                                                                       id = IdRes.imageView22;
                                                                                       ImageView imageView22 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                       if(imageView22 != null) {
                                                                                          id = IdRes.frameLayout9;
                                                                                          FrameLayout frameLayout9 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                          if(frameLayout9 != null) {
                                                                                             id = IdRes.frameLayout10;
                                                                                             FrameLayout frameLayout10 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                             if(frameLayout10 != null) {
                                                                                                id = IdRes.imageView23;
                                                                                                ImageView imageView23 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                                if(imageView23 != null) {
                                                                                                   id = IdRes.linearLayout;
                                                                                                   // Cast to LinearLayoutCompat, so a plain
                                                                                                   // LinearLayout with this id would fail the cast
                                                                                                   // rather than the null check.
                                                                                                   LinearLayoutCompat linearLayout = (LinearLayoutCompat)ViewBindings.findChildViewById(rootView, id);
                                                                                                   if(linearLayout != null) {
                                                                                                      id = IdRes.linearLayout2;
                                                                                                      LinearLayoutCompat linearLayout2 = (LinearLayoutCompat)ViewBindings.findChildViewById(rootView, id);
                                                                                                      if(linearLayout2 != null) {
                                                                                                         id = IdRes.space2;
                                                                                                         Space space2 = (Space)ViewBindings.findChildViewById(rootView, id);
                                                                                                         if(space2 != null) {
                                                                                                            id = IdRes.recyclerView2;
                                                                                                            RecyclerView recyclerView2 = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                                                                                                            if(recyclerView2 != null) {
                                                                                                               id = IdRes.space3;
                                                                                                               Space space3 = (Space)ViewBindings.findChildViewById(rootView, id);
                                                                                                               if(space3 != null) {
                                                                                                                  id = IdRes.textView6;
                                                                                                                  TextView textView6 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                  if(textView6 != null) {
                                                                                                                     id = IdRes.overlayItem;
                                                                                                                     // Only this view itself is required. Nothing inside
                                                                                                                     // it is looked up, unlike the included overlayItem
                                                                                                                     // in AiExpandLayoutBinding.
                                                                                                                     RelativeLayout overlayItem = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                                                     if(overlayItem != null) {
                                                                                                                        id = IdRes.textView7;
                                                                                                                        // AppCompatTextView cast; textView9 and textView10
                                                                                                                        // below have the same requirement.
                                                                                                                        AppCompatTextView textView7 = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if(textView7 != null) {
                                                                                                                           id = IdRes.imageView24;
                                                                                                                           ImageView imageView24 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                           if(imageView24 != null) {
                                                                                                                              id = IdRes.textView8;
                                                                                                                              TextView textView8 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                              if(textView8 != null) {
                                                                                                                                 id = IdRes.textView9;
                                                                                                                                 AppCompatTextView textView9 = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                 if(textView9 != null) {
                                                                                                                                    id = IdRes.textView10;
                                                                                                                                    AppCompatTextView textView10 = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if(textView10 != null) {
                                                                                                                                       id = IdRes.textView11;
                                                                                                                                       TextView textView11 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                       if(textView11 != null) {
                                                                                                                                          id = IdRes.view2;
                                                                                                                                          // The last required lookup. Even this final view
                                                                                                                                          // must exist, or bind throws after the other
                                                                                                                                          // forty-four lookups have succeeded.
                                                                                                                                          View view2 = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                          if(view2 != null) {
                                                                                                                                             // rootView is cast only here, after all lookups
                                                                                                                                             // succeed. A root that is not a ConstraintLayout
                                                                                                                                             // therefore throws ClassCastException at this point,
                                                                                                                                             // not earlier. The root is passed once, since no
                                                                                                                                             // public field mirrors it.
                                                                                                                                             return new EditPanelBinding((ConstraintLayout)rootView, constraintLayout2, frameLayout4, cardView, cardView2, cardView3, cardView4, recyclerView, frameLayout5, frameLayout6, frameLayout7, frameLayout8, imageView6, imageView7, imageView8, imageView9, imageView10, imageView11, imageView12, imageView13, imageView14, imageView15, imageView16, imageView17, imageView18, imageView19, imageView20, imageView21, imageView22, frameLayout9, frameLayout10, imageView23, linearLayout, linearLayout2, space2, recyclerView2, space3, textView6, overlayItem, textView7, imageView24, textView8, textView9, textView10, textView11, view2);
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
            }
         }
      }

      // id is the id of the first missing view in the order above. The message uses its full
      // resource name.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
   }

   /**
    * Passing a null parent means the root's layout_ attributes are ignored. The caller provides
    * LayoutParams when adding the view.
    */
   public static EditPanelBinding inflate(LayoutInflater inflater) {
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static EditPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates without attaching so that inflate returns the edit_panel root, while a non-null
      // parent still supplies LayoutParams. Attaching with a null parent throws
      // NullPointerException at addView.
      View root = inflater.inflate(LayoutRes.edit_panel, parent, false);
      if(attachToParent) {
         parent.addView(root);
      }

      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      // Returns the ConstraintLayout given to the constructor. The narrower return type lets
      // callers skip a cast from View.
      return this.rootView;
   }
}
