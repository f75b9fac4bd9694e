package app.base;

import android.content.Context;
import android.view.View;

/**
 * A view that keeps the mode its subclass sets.
 */
public class BaseContextView extends View {
    protected int mode;

    public BaseContextView(Context context) {
        super(context);
    }
}
