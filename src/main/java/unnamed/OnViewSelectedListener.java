/*
 * Callback handing over a selected view together with its layout index.
 */
package unnamed;

import android.view.View;

public interface OnViewSelectedListener {

    void onViewSelected(View v, int layoutIndex);

}
