/*
 * Deprecated BaseContextView whose constructor sets the inherited mode to 1.
 */
package app.legacy;

import android.content.Context;

import app.base.BaseContextView;

@Deprecated
final public class LegacyView extends BaseContextView {
    public LegacyView(Context context) {
        super(context);
        mode = 1;
    }
}
