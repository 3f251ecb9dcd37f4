/*
 * An image view whose performClick only delegates to the parent, giving touch handlers a click
 * target that declares this override.
 */
package sme.oelmann.dermessenger.views;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;

/**
 * My image view.
 */

public class PictureView extends AppCompatImageView {


    public PictureView(Context context) {
        super(context);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

}
