/*
 * Abstract data-binding base for an image card that exposes two side images, a rounded image and a
 * caption as public final fields, which a subclass fills by passing the mapped views to the
 * constructor.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cydelor.base.view.RoundedImageView;

public abstract class ImageCardBase extends ViewDataBinding  {

  public final ImageView imageLeft;

  public final ImageView imageRight;

  public final TextView captionText;

  public final RoundedImageView roundedImage;

  /**
   * The parameter order (left, rounded, right, caption) differs from the field order, and
   * subclasses must pass the views in exactly this order.
   */
  protected ImageCardBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageLeft, RoundedImageView roundedImage, ImageView imageRight,
      TextView captionText) {
    super(_bindingComponent, _root, _localFieldCount );
this.imageLeft = imageLeft;
this.imageRight = imageRight;
this.captionText = captionText;
this.roundedImage = roundedImage;
  }
}
