/*
 * Base view for photo edits that connects the shared edit frame to an EditPresenter, builds its
 * layout, and wires the cancel, confirm and compare controls. The base class calls createPresenter
 * and inflateLayout, and subclasses override saveUsedResources and setOriginal to add their own
 * behaviour.
 */
package com.cydelor.advanceditor.photoedit.view;

import android.content.Context;
import android.view.View;

import com.cydelor.advanceditor.editbase.view.EditBaseView;

import config.EditListener;
import editor.Drawables;
import editor.EditPresenter;
import editor.Ids;
import editor.Layouts;
import presenter.BasePresenter;

public class PhotoEditBaseView extends EditBaseView {
  protected EditPresenter presenter;

  public PhotoEditBaseView(Context context, EditListener listener, int editType) {
    super(context, listener, editType);
    setup();
  }

  private void setup() {
    // The base class builds basePresenter through createPresenter. Any override of createPresenter
    // must return an EditPresenter or a subtype of it, or this cast fails.
    presenter = (EditPresenter) basePresenter;
  }

  @Override
  protected BasePresenter createPresenter(EditListener resourceListener) {
    return new EditPresenter(context, resourceListener);
  }

  @Override
  protected void inflateLayout() {
    inflate(getContext(), Layouts.photo_edit_base_view, this);
  }

  protected void bindButtons() {
    findViewById(Ids.cancel_button).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Cancel stores result code -1 before leaving, so the caller can tell it apart from a
            // confirmed edit.
            setResultCode(-1);
            exit();
          }
        });
    findViewById(Ids.cancel_button).setBackgroundResource(Drawables.button_bg);
    findViewById(Ids.confirm_button).setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Confirm goes through saveUsedResources, which subclasses override to record used
            // resources before saving.
            saveUsedResources();
          }
        });
    findViewById(Ids.confirm_button).setBackgroundResource(Drawables.button_bg);
  }

  @Override
  protected void setOriginal(boolean seeOriginal) {
    // Returns before presenter is assigned, so early calls change nothing.
    if (presenter == null) {
      return;
    }
    compareButton.setVisibility(VISIBLE);
    if (seeOriginal) {
      compareButton.setBackgroundResource(Drawables.compare_original);
      originalView.setVisibility(View.VISIBLE);
      editContainer.setVisibility(View.INVISIBLE);
    } else {
      compareButton.setBackgroundResource(Drawables.compare_edited);
      originalView.setVisibility(View.GONE);
      editContainer.setVisibility(View.VISIBLE);
    }
    // The presenter swaps its content first, and the invalidate then redraws the display with that
    // content.
    presenter.showOriginal(seeOriginal);
    displayView.invalidate();
  }
}
