/*
 * Abstract data-binding base for the music panel layout. It holds the play, pause and stop
 * buttons, the control and progress containers, a separator and the track list as final fields. It
 * also holds a MusicPanel variable that concrete subclasses set through setMusicPanel.
 */
package ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.view.MusicPanel;

public abstract class MusicPanelBase extends ViewDataBinding  {

  public final ConstraintLayout controlLayout;

  public final ImageView pauseButton;

  public final ImageView playButton;

  public final RelativeLayout progressLayout;

  public final View separatorView;

  public final ImageView stopButton;

  public final RecyclerView trackList;

  /**
   * Protected and non-final so a subclass can replace it on each setMusicPanel call; it stays null
   * until set.
   */
  protected MusicPanel musicPanel;

  protected MusicPanelBase(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView pauseButton, ImageView playButton, ImageView stopButton,
      ConstraintLayout controlLayout, RelativeLayout progressLayout, View separatorView,
      RecyclerView trackList) {
    super(_bindingComponent, _root, _localFieldCount );
this.pauseButton = pauseButton;
this.playButton = playButton;
this.stopButton = stopButton;
this.controlLayout = controlLayout;
this.progressLayout = progressLayout;
this.separatorView = separatorView;
this.trackList = trackList;
  }

  /**
   * The subclass in this document assigns the field, marks it dirty and requests a rebind; a null
   * panel is accepted there and turns clicks into no-ops.
   */
  public abstract void setMusicPanel(MusicPanel musicPanel);
}
