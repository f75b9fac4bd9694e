/*
 * Gives typed, final references to the required views of an inflated edit_panel tree: cards,
 * frames, image views, two RecyclerViews, LinearLayoutCompat bars, Space views, text views and a
 * RelativeLayout. inflate builds the tree from R.layout.edit_panel and hands its root to bind.
 * bind looks up each child by R.id in one fixed order and constructs the object only when every
 * lookup returned a view. A missing view ends bind with a NullPointerException naming the first
 * absent id, and a view of an unexpected class ends it with ClassCastException. Because the
 * constructor is private and every field is final, an instance never changes after bind returns.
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

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.cydelor.edit.R;

// View binding for the edit_panel layout.
public final class EditPanelBinding implements ViewBinding {
   /**
    * Returned by getRoot. Unlike the other two bindings here, no public field exposes the root,
    * and the root is cast to ConstraintLayout only when bind constructs the object.
    */
   private final ConstraintLayout rootView;
   /**
    * A ConstraintLayout child distinct from the root. findChildViewById searches below rootView
    * and never matches the root itself.
    */
   public final ConstraintLayout clImages;
   /**
    * Second id tried, right after clImages. Both must be present before any card is looked up.
    */
   public final FrameLayout flSingleImage;
   /**
    * cardOne, cardTwo, cardSolo and cardView4 are all cast to CardView and looked up in that
    * order. When several are missing, the earliest one in this order is the one reported.
    */
   public final CardView cardOne;
   public final CardView cardTwo;
   public final CardView cardSolo;
   public final CardView cardView4;
   /**
    * Only the RecyclerView reference is stored. bind sets no adapter or layout manager, and a
    * RecyclerView without a layout manager lays out no items.
    */
   public final RecyclerView duoRatioListRv;
   /**
    * frameOne, frameLayout6, flCrop3 and flCrop4 are FrameLayout casts, looked up in this order
    * right after duoRatioListRv.
    */
   public final FrameLayout frameOne;
   public final FrameLayout frameLayout6;
   public final FrameLayout flCrop3;
   public final FrameLayout flCrop4;
   /**
    * ivReplace1 to ivReplace4 use plain ImageView casts, so an AppCompatImageView or any other
    * ImageView subclass is accepted under those ids.
    */
   public final ImageView ivReplace1;
   public final ImageView ivReplace2;
   public final ImageView ivReplace3;
   public final ImageView ivReplace4;
   /**
    * Declared as AppCompatImageView, unlike the plain ImageView fields around it. bind casts to
    * that class, so the view under R.id.icon_seven must be one.
    */
   public final AppCompatImageView iconSeven;
   public final ImageView imageView11;
   /**
    * Same AppCompatImageView requirement as iconSeven, here for R.id.banner_icon.
    */
   public final AppCompatImageView bannerIcon;
   /**
    * ivBack, ivImage1, ivImage2, ivPreview1 and ivPreview2 are checked in that order, each as a
    * plain ImageView.
    */
   public final ImageView ivBack;
   public final ImageView ivImage1;
   public final ImageView ivImage2;
   public final ImageView ivPreview1;
   public final ImageView ivPreview2;
   /**
    * ivCrop3 and ivCrop4 are separate views from the FrameLayout fields flCrop3 and flCrop4. bind
    * looks them up under their own ids, so the layout must contain both pairs.
    */
   public final ImageView ivCrop3;
   public final ImageView ivCrop4;
   public final ImageView iconFour;
   public final ImageView imageView21;
   public final ImageView imageView22;
   public final FrameLayout panelFrame;
   public final FrameLayout toolbarLayout;
   public final ImageView imageView23;
   /**
    * Cast to LinearLayoutCompat, as is topBar. LinearLayoutCompat does not extend LinearLayout, so
    * a plain LinearLayout under this id fails with ClassCastException.
    */
   public final LinearLayoutCompat llSingleImage;
   public final LinearLayoutCompat topBar;
   /**
    * A Space draws nothing, yet bind still treats it as required. Removing it from the layout
    * makes bind throw.
    */
   public final Space multiBottomSpace;
   /**
    * Same as duoRatioListRv: a bare reference with no adapter or layout manager set by bind.
    */
   public final RecyclerView ratioListRvSingle;
   public final Space singleBottomSpace;
   /**
    * Cast to TextView, which also accepts AppCompatTextView because that class extends TextView.
    * The reverse does not hold for captionText and the tab fields.
    */
   public final TextView hintText;
   /**
    * A plain RelativeLayout, not a nested binding, so none of its children are checked by bind.
    */
   public final RelativeLayout bottomPanel;
   /**
    * One of three AppCompatTextView fields, with tvDuoTab and tvSoloTab. bind's casts require
    * the inflated views to be of that class.
    */
   public final AppCompatTextView captionText;
   public final ImageView imageView24;
   public final TextView textView8;
   public final AppCompatTextView tvDuoTab;
   public final AppCompatTextView tvSoloTab;
   public final TextView textView11;
   /**
    * Typed only as View, so any view class under R.id.separator_view passes bind. Code that needs
    * a subclass must cast it itself.
    */
   public final View separatorView;

   /**
    * Private and called only from bind. Many parameters share a type, such as the ImageViews, so
    * reordering them here or in the call would still compile but store the wrong view in a field.
    * The parameter order, the field assignments and bind's argument list must stay aligned.
    */
   private EditPanelBinding(ConstraintLayout rootView, ConstraintLayout clImages, FrameLayout flSingleImage, CardView cardOne, CardView cardTwo, CardView cardSolo, CardView cardView4, RecyclerView duoRatioListRv, FrameLayout frameOne, FrameLayout frameLayout6, FrameLayout flCrop3, FrameLayout flCrop4, ImageView ivReplace1, ImageView ivReplace2, ImageView ivReplace3, ImageView ivReplace4, AppCompatImageView iconSeven, ImageView imageView11, AppCompatImageView bannerIcon, ImageView ivBack, ImageView ivImage1, ImageView ivImage2, ImageView ivPreview1, ImageView ivPreview2, ImageView ivCrop3, ImageView ivCrop4, ImageView iconFour, ImageView imageView21, ImageView imageView22, FrameLayout panelFrame, FrameLayout toolbarLayout, ImageView imageView23, LinearLayoutCompat llSingleImage, LinearLayoutCompat topBar, Space multiBottomSpace, RecyclerView ratioListRvSingle, Space singleBottomSpace, TextView hintText, RelativeLayout bottomPanel, AppCompatTextView captionText, ImageView imageView24, TextView textView8, AppCompatTextView tvDuoTab, AppCompatTextView tvSoloTab, TextView textView11, View separatorView) {
      super();
      this.rootView = rootView;
      this.clImages = clImages;
      this.flSingleImage = flSingleImage;
      this.cardOne = cardOne;
      this.cardTwo = cardTwo;
      this.cardSolo = cardSolo;
      this.cardView4 = cardView4;
      this.duoRatioListRv = duoRatioListRv;
      this.frameOne = frameOne;
      this.frameLayout6 = frameLayout6;
      this.flCrop3 = flCrop3;
      this.flCrop4 = flCrop4;
      this.ivReplace1 = ivReplace1;
      this.ivReplace2 = ivReplace2;
      this.ivReplace3 = ivReplace3;
      this.ivReplace4 = ivReplace4;
      this.iconSeven = iconSeven;
      this.imageView11 = imageView11;
      this.bannerIcon = bannerIcon;
      this.ivBack = ivBack;
      this.ivImage1 = ivImage1;
      this.ivImage2 = ivImage2;
      this.ivPreview1 = ivPreview1;
      this.ivPreview2 = ivPreview2;
      this.ivCrop3 = ivCrop3;
      this.ivCrop4 = ivCrop4;
      this.iconFour = iconFour;
      this.imageView21 = imageView21;
      this.imageView22 = imageView22;
      this.panelFrame = panelFrame;
      this.toolbarLayout = toolbarLayout;
      this.imageView23 = imageView23;
      this.llSingleImage = llSingleImage;
      this.topBar = topBar;
      this.multiBottomSpace = multiBottomSpace;
      this.ratioListRvSingle = ratioListRvSingle;
      this.singleBottomSpace = singleBottomSpace;
      this.hintText = hintText;
      this.bottomPanel = bottomPanel;
      this.captionText = captionText;
      this.imageView24 = imageView24;
      this.textView8 = textView8;
      this.tvDuoTab = tvDuoTab;
      this.tvSoloTab = tvSoloTab;
      this.textView11 = textView11;
      this.separatorView = separatorView;
   }

   /**
    * Each found view opens one more nested block, and the return sits in the innermost one, so it
    * runs only after every lookup was non-null. On the first null, control leaves all enclosing
    * blocks and reaches the throw at the end. A rootView that is not a ViewGroup has no
    * descendants to search, so it fails at the first lookup.
    */
   public static EditPanelBinding bind(View rootView) {
      int id = R.id.cl_images;
      // If this first lookup is null, the exception names clImages, because id already
      // holds it.
      ConstraintLayout clImages = (ConstraintLayout)ViewBindings.findChildViewById(rootView, id);
      if(clImages != null) {
         // From here on, every step writes id first and then looks the view up. Writing id after
         // the lookup would make the message name the previous view, which was found.
         id = R.id.fl_single_image;
         FrameLayout flSingleImage = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
         if(flSingleImage != null) {
            id = R.id.card_one;
            CardView cardOne = (CardView)ViewBindings.findChildViewById(rootView, id);
            if(cardOne != null) {
               id = R.id.card_two;
               CardView cardTwo = (CardView)ViewBindings.findChildViewById(rootView, id);
               if(cardTwo != null) {
                  id = R.id.card_solo;
                  CardView cardSolo = (CardView)ViewBindings.findChildViewById(rootView, id);
                  if(cardSolo != null) {
                     id = R.id.card_view_4;
                     CardView cardView4 = (CardView)ViewBindings.findChildViewById(rootView, id);
                     if(cardView4 != null) {
                        // Looked up between the cards and the frames. This position decides which
                        // id is reported when several views are missing at once.
                        id = R.id.duo_ratio_list_rv;
                        RecyclerView duoRatioListRv = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                        if(duoRatioListRv != null) {
                           id = R.id.frame_one;
                           FrameLayout frameOne = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                           if(frameOne != null) {
                              id = R.id.frame_layout_6;
                              FrameLayout frameLayout6 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                              if(frameLayout6 != null) {
                                 id = R.id.fl_crop_3;
                                 // A null here reports fl_crop_3 even if later views such as
                                 // iv_crop_3 are also absent, because those are never tried.
                                 FrameLayout flCrop3 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                 if(flCrop3 != null) {
                                    id = R.id.fl_crop_4;
                                    FrameLayout flCrop4 = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                    if(flCrop4 != null) {
                                       // Example: ivReplace2 and ivReplace3 are both absent.
                                       // ivReplace1 is found, ivReplace2 returns null with id set
                                       // to R.id.iv_replace_2, and the message names only
                                       // iv_replace_2; iv_replace_3 is never looked up.
                                       id = R.id.iv_replace_1;
                                       ImageView ivReplace1 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                       if(ivReplace1 != null) {
                                          id = R.id.iv_replace_2;
                                          ImageView ivReplace2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                          if(ivReplace2 != null) {
                                             id = R.id.iv_replace_3;
                                             ImageView ivReplace3 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                             if(ivReplace3 != null) {
                                                id = R.id.iv_replace_4;
                                                ImageView ivReplace4 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                if(ivReplace4 != null) {
                                                   id = R.id.icon_seven;
                                                   AppCompatImageView iconSeven = (AppCompatImageView)ViewBindings.findChildViewById(rootView, id);
                                                   if(iconSeven != null) {
                                                      id = R.id.image_view_11;
                                                      // A plain ImageView cast between the two
                                                      // AppCompatImageView casts, so any ImageView
                                                      // subclass passes here.
                                                      ImageView imageView11 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                      if(imageView11 != null) {
                                                         id = R.id.banner_icon;
                                                         // Same AppCompatImageView cast as iconSeven.
                                                         AppCompatImageView bannerIcon = (AppCompatImageView)ViewBindings.findChildViewById(rootView, id);
                                                         if(bannerIcon != null) {
                                                            id = R.id.iv_back;
                                                            ImageView ivBack = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                            if(ivBack != null) {
                                                               id = R.id.iv_image_1;
                                                               ImageView ivImage1 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                               if(ivImage1 != null) {
                                                                  id = R.id.iv_image_2;
                                                                  ImageView ivImage2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                  if(ivImage2 != null) {
                                                                     id = R.id.iv_preview_1;
                                                                     ImageView ivPreview1 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                     if(ivPreview1 != null) {
                                                                        id = R.id.iv_preview_2;
                                                                        ImageView ivPreview2 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                        if(ivPreview2 != null) {
                                                                           id = R.id.iv_crop_3;
                                                                           // Uses R.id.iv_crop_3, a different id from
                                                                           // R.id.fl_crop_3 checked earlier.
                                                                           ImageView ivCrop3 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                           if(ivCrop3 != null) {
                                                                              id = R.id.iv_crop_4;
                                                                              ImageView ivCrop4 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                              if(ivCrop4 != null) {
                                                                                 // iconFour is a plain ImageView cast, unlike
                                                                                 // iconSeven and bannerIcon, so its view need not be
                                                                                 // an AppCompatImageView.
                                                                                 id = R.id.icon_four;
                                                                                 ImageView iconFour = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                 if(iconFour != null) {
                                                                                    id = R.id.image_view_21;
                                                                                    ImageView imageView21 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                    if(imageView21 != null) {
                                                                                       id = R.id.image_view_22;
                                                                                       ImageView imageView22 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                       if(imageView22 != null) {
                                                                                          // panelFrame and toolbarLayout are both FrameLayout
                                                                                          // casts. If either is missing, bind stops before any
                                                                                          // LinearLayoutCompat is looked up.
                                                                                          id = R.id.panel_frame;
                                                                                          FrameLayout panelFrame = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                          if(panelFrame != null) {
                                                                                             id = R.id.toolbar_layout;
                                                                                             FrameLayout toolbarLayout = (FrameLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                             if(toolbarLayout != null) {
                                                                                                id = R.id.image_view_23;
                                                                                                ImageView imageView23 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                                if(imageView23 != null) {
                                                                                                   id = R.id.ll_single_image;
                                                                                                   LinearLayoutCompat llSingleImage = (LinearLayoutCompat)ViewBindings.findChildViewById(rootView, id);
                                                                                                   if(llSingleImage != null) {
                                                                                                      id = R.id.top_bar;
                                                                                                      LinearLayoutCompat topBar = (LinearLayoutCompat)ViewBindings.findChildViewById(rootView, id);
                                                                                                      if(topBar != null) {
                                                                                                         id = R.id.multi_bottom_space;
                                                                                                         Space multiBottomSpace = (Space)ViewBindings.findChildViewById(rootView, id);
                                                                                                         if(multiBottomSpace != null) {
                                                                                                            id = R.id.ratio_list_rv_single;
                                                                                                            // Second RecyclerView lookup. If it is absent, the
                                                                                                            // Space, text and image views after it are never
                                                                                                            // tried.
                                                                                                            RecyclerView ratioListRvSingle = (RecyclerView)ViewBindings.findChildViewById(rootView, id);
                                                                                                            if(ratioListRvSingle != null) {
                                                                                                               id = R.id.single_bottom_space;
                                                                                                               // Second Space lookup. Like multiBottomSpace, it
                                                                                                               // shows nothing but is still required.
                                                                                                               Space singleBottomSpace = (Space)ViewBindings.findChildViewById(rootView, id);
                                                                                                               if(singleBottomSpace != null) {
                                                                                                                  id = R.id.hint_text;
                                                                                                                  TextView hintText = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                  if(hintText != null) {
                                                                                                                     id = R.id.bottom_panel;
                                                                                                                     // Only this view itself is required. Nothing inside
                                                                                                                     // it is looked up.
                                                                                                                     RelativeLayout bottomPanel = (RelativeLayout)ViewBindings.findChildViewById(rootView, id);
                                                                                                                     if(bottomPanel != null) {
                                                                                                                        id = R.id.caption_text;
                                                                                                                        // AppCompatTextView cast; tvDuoTab and tvSoloTab
                                                                                                                        // below have the same requirement.
                                                                                                                        AppCompatTextView captionText = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                        if(captionText != null) {
                                                                                                                           id = R.id.image_view_24;
                                                                                                                           // imageView24 and textView8 sit between captionText
                                                                                                                           // and the tab labels, so both are checked before
                                                                                                                           // either tab.
                                                                                                                           ImageView imageView24 = (ImageView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                           if(imageView24 != null) {
                                                                                                                              id = R.id.text_view_8;
                                                                                                                              TextView textView8 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                              if(textView8 != null) {
                                                                                                                                 id = R.id.tv_duo_tab;
                                                                                                                                 // tvDuoTab is checked before tvSoloTab, so when both
                                                                                                                                 // are absent only tv_duo_tab is reported.
                                                                                                                                 AppCompatTextView tvDuoTab = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                 if(tvDuoTab != null) {
                                                                                                                                    id = R.id.tv_solo_tab;
                                                                                                                                    AppCompatTextView tvSoloTab = (AppCompatTextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                    if(tvSoloTab != null) {
                                                                                                                                       id = R.id.text_view_11;
                                                                                                                                       // A plain TextView cast, so unlike the two tabs just
                                                                                                                                       // before it, any TextView subclass passes.
                                                                                                                                       TextView textView11 = (TextView)ViewBindings.findChildViewById(rootView, id);
                                                                                                                                       if(textView11 != null) {
                                                                                                                                          id = R.id.separator_view;
                                                                                                                                          // Last lookup, with no cast. Any view found here
                                                                                                                                          // completes the chain.
                                                                                                                                          View separatorView = ViewBindings.findChildViewById(rootView, id);
                                                                                                                                          if(separatorView != null) {
                                                                                                                                             // The root is cast to ConstraintLayout only here,
                                                                                                                                             // after all child lookups. A tree with every
                                                                                                                                             // required child but a different root class fails at
                                                                                                                                             // this point with ClassCastException, not with the
                                                                                                                                             // NullPointerException below.
                                                                                                                                             return new EditPanelBinding((ConstraintLayout)rootView, clImages, flSingleImage, cardOne, cardTwo, cardSolo, cardView4, duoRatioListRv, frameOne, frameLayout6, flCrop3, flCrop4, ivReplace1, ivReplace2, ivReplace3, ivReplace4, iconSeven, imageView11, bannerIcon, ivBack, ivImage1, ivImage2, ivPreview1, ivPreview2, ivCrop3, ivCrop4, iconFour, imageView21, imageView22, panelFrame, toolbarLayout, imageView23, llSingleImage, topBar, multiBottomSpace, ratioListRvSingle, singleBottomSpace, hintText, bottomPanel, captionText, imageView24, textView8, tvDuoTab, tvSoloTab, textView11, separatorView);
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

      // Reached only when a lookup returned null. getResourceName converts the id left in id to a
      // package:type/entry string, so the message names the missing view. A view of the wrong
      // class never gets here, because its cast throws first.
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: " + resourceName);
   }

   public static EditPanelBinding inflate(LayoutInflater inflater) {
      // Passes a null parent and false, so the root is neither attached nor given layout params
      // from a parent.
      return inflate(inflater, (ViewGroup)null, false);
   }

   public static EditPanelBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
      // Inflates with attachToParent false, so the call returns the new root, which bind needs,
      // while a non-null parent still supplies layout params. With true, inflate would return
      // parent instead, and bind would search the parent's tree.
      View root = inflater.inflate(R.layout.edit_panel, parent, false);
      if(attachToParent) {
         // A null parent with attachToParent true throws NullPointerException here.
         parent.addView(root);
      }

      // bind runs after addView, so if it throws, the root has already been added to parent.
      return bind(root);
   }

   @Override
   public ConstraintLayout getRoot() {
      // The same object bind received as rootView; no public field duplicates it.
      return this.rootView;
   }
}
