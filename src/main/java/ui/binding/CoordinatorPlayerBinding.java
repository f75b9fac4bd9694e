/*
 * Gives typed access to the views of the coordinator player layout: an app bar, a recycler list, a
 * ShareVideoPlayView and a text view. The only entry besides bind is the three-argument inflate,
 * which inflates the layout and hands the tree to bind. bind checks the four children in order and
 * builds the binding only when all are present, otherwise it throws a NullPointerException naming
 * the missing id.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;
import com.cydelor.edit.save.view.ShareVideoPlayView;

public final class CoordinatorPlayerBinding implements ViewBinding {
    private final CoordinatorLayout root;
    public final AppBarLayout appBar;
    public final RecyclerView recycler;
    public final ShareVideoPlayView videoPlayer;
    public final TextView emptyText;

    private CoordinatorPlayerBinding(CoordinatorLayout root, AppBarLayout appBar,
                                     RecyclerView recycler, ShareVideoPlayView videoPlayer,
                                     TextView emptyText) {
        this.root = root;
        this.appBar = appBar;
        this.recycler = recycler;
        this.videoPlayer = videoPlayer;
        this.emptyText = emptyText;
    }

    /**
     * Lookups run appBar, recycler, videoPlayer, emptyText, and id tracks the current one. If
     * appBar and recycler are found but the player is absent, the exception names videoPlayer.
     */
    public static CoordinatorPlayerBinding bind(View view) {
        int id = IdRes.appBar;
        AppBarLayout appBar = ViewBindings.findChildViewById(view, id);
        if (appBar != null) {
            id = IdRes.recycler;
            RecyclerView recycler = ViewBindings.findChildViewById(view, id);
            if (recycler != null) {
                id = IdRes.videoPlayer;
                ShareVideoPlayView player = ViewBindings.findChildViewById(view, id);
                if (player != null) {
                    id = IdRes.emptyText;
                    TextView empty = ViewBindings.findChildViewById(view, id);
                    if (empty != null) {
                        // The root must be a CoordinatorLayout for this cast to succeed.
                        return new CoordinatorPlayerBinding((CoordinatorLayout) view, appBar, recycler, player, empty);
                    }
                }
            }
        }
        String name = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static CoordinatorPlayerBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches, so bind always receives the layout's own root; parent, if
        // given, only shapes its layout parameters.
        View root = inflater.inflate(LayoutRes.coordinatorPlayer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return root;
    }
}
