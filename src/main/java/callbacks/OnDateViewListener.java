/*
 * Callback interface that passes a Date together with a View.
 */
package callbacks;

import android.view.View;

import java.util.Date;

public interface OnDateViewListener {

    void onDateView(Date date, View v);
}
