/*
 * Looks up every view of the search page once, in the constructor, and keeps it in a public final
 * field for the page's code to use. The root is cast to a LinearLayout, so the layout's root must
 * be one. The binding is built on ViewDataBinding with no tracked observable fields. It only holds
 * views and never writes to them.
 */
package bindings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.base.view.TagLayout;
import com.mivii.mvlite.editor.R;

/**
 * Binding of R.layout.activity_search, the template search page: the search bar, the history
 * tags, the no-result line, the two hot suggestions and the list of suggestions or results.
 */
public class SearchBinding extends ViewDataBinding {
  @NonNull public final LinearLayout rootLayout;
  @NonNull public final View statusBarView;
  @NonNull public final ImageView ivBack;
  @NonNull public final EditText etSearch;
  @NonNull public final ImageView ivClear;
  @NonNull public final TextView tvSearch;
  @NonNull public final LinearLayout historyLayout;
  @NonNull public final ImageView ivDeleteHistory;
  @NonNull public final TagLayout historyTagLayout;
  @NonNull public final TextView tvNoResult;
  @NonNull public final LinearLayout suggestLayout;
  @NonNull public final TextView tvSuggestTitle;
  @NonNull public final LinearLayout suggestFirstLayout;
  @NonNull public final TextView tvSuggestFirst;
  @NonNull public final ImageView ivSuggestFirstTag;
  @NonNull public final LinearLayout suggestSecondLayout;
  @NonNull public final TextView tvSuggestSecond;
  @NonNull public final ImageView ivSuggestSecondTag;
  @NonNull public final RecyclerView rvSearch;

  public SearchBinding(DataBindingComponent bindingComponent, @NonNull View root) {
    // The zero is the count of local observable fields that ViewDataBinding tracks for this
    // binding.
    super(bindingComponent, root, 0);
    this.rootLayout = (LinearLayout) root;
    // Each lookup is findViewById on the root, which searches the root and all its descendants.
    // The type of each field must match the view that the layout declares under that id. Otherwise
    // the implicit cast on assignment throws a ClassCastException.
    this.statusBarView = root.findViewById(R.id.status_bar_view);
    this.ivBack = root.findViewById(R.id.iv_back);
    this.etSearch = root.findViewById(R.id.et_search);
    this.ivClear = root.findViewById(R.id.iv_clear);
    this.tvSearch = root.findViewById(R.id.tv_search);
    this.historyLayout = root.findViewById(R.id.history_layout);
    this.ivDeleteHistory = root.findViewById(R.id.iv_delete_history);
    this.historyTagLayout = root.findViewById(R.id.history_tag_layout);
    this.tvNoResult = root.findViewById(R.id.tv_no_result);
    this.suggestLayout = root.findViewById(R.id.suggest_layout);
    this.tvSuggestTitle = root.findViewById(R.id.tv_suggest_title);
    // Both suggestion rows have the same shape: a row layout, a text and a tag image. The first
    // row is filled here and the second row just after it.
    this.suggestFirstLayout = root.findViewById(R.id.suggest_first_layout);
    this.tvSuggestFirst = root.findViewById(R.id.tv_suggest_first);
    this.ivSuggestFirstTag = root.findViewById(R.id.iv_suggest_first_tag);
    this.suggestSecondLayout = root.findViewById(R.id.suggest_second_layout);
    this.tvSuggestSecond = root.findViewById(R.id.tv_suggest_second);
    this.ivSuggestSecondTag = root.findViewById(R.id.iv_suggest_second_tag);
    this.rvSearch = root.findViewById(R.id.rv_search);
  }
}
