/*
 * Collects the home page's views from an already inflated home_activity_home root. The constructor
 * looks up each child by ID and wraps the title and content include roots in their own bindings,
 * which then find their own children. inflate creates the root with no parent and passes a null
 * binding component.
 */
package homebinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.mivii.mvlite.editor.R;

/**
 * Binding of home_activity_home, the tab-feed home page: its title and content parts, the
 * empty/loading view, the back-to-top button, the social entry and the gift box entry.
 */
public class HomeActivityBinding extends ViewDataBinding {
    public final ConstraintLayout rootLayout;
    public final View statusBarView;
    public final HomepageTitleLayoutBinding includeHomeTitle;
    public final HomepageContentLayoutBinding includeHomeContent;
    public final LinearLayout layoutEmpty;
    public final ImageView ivEmpty;
    public final TextView tvEmpty;
    public final TextView tvRetry;
    public final LottieAnimationView loadingAnim;
    public final AppCompatImageView ivBackTop;
    public final ImageView ivSocialEntry;
    public final View giftBoxBg;
    public final LottieAnimationView giftBoxAnim;
    public final ImageView ivGiftBoxClose;
    public final Group groupGiftBox;

    public HomeActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // The layout's root must be a ConstraintLayout; any other root type throws
        // ClassCastException.
        rootLayout = (ConstraintLayout) root;
        statusBarView = root.findViewById(R.id.status_bar_view);
        // The include's root is passed as a one-element array because the nested binding reads
        // only views[0]. The nested binding calls findViewById on that view, so the include must
        // be present in the layout.
        includeHomeTitle = new HomepageTitleLayoutBinding(bindingComponent,
                new View[]{root.findViewById(R.id.include_home_title)});
        includeHomeContent = new HomepageContentLayoutBinding(bindingComponent,
                new View[]{root.findViewById(R.id.include_home_content)});
        // Unlike the includes, these plain lookups just leave a field null when an ID is absent;
        // nothing here checks them.
        layoutEmpty = root.findViewById(R.id.layout_empty);
        ivEmpty = root.findViewById(R.id.iv_empty);
        tvEmpty = root.findViewById(R.id.tv_empty);
        tvRetry = root.findViewById(R.id.tv_retry);
        loadingAnim = root.findViewById(R.id.loading_anim);
        ivBackTop = root.findViewById(R.id.iv_back_top);
        ivSocialEntry = root.findViewById(R.id.iv_social_entry);
        giftBoxBg = root.findViewById(R.id.gift_box_bg);
        giftBoxAnim = root.findViewById(R.id.gift_box_anim);
        ivGiftBoxClose = root.findViewById(R.id.iv_gift_box_close);
        groupGiftBox = root.findViewById(R.id.group_gift_box);
    }

    public static HomeActivityBinding inflate(LayoutInflater inflater) {
        // With a null parent, the root's layout_ attributes from the XML are not applied. The
        // caller must set the root as content or add it to a parent.
        return new HomeActivityBinding(null, inflater.inflate(R.layout.home_activity_home, null, false));
    }
}
