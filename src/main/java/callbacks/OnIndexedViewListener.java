/*
 * Callback interface receiving three int values and a View in one call.
 */
package callbacks;

import android.view.View;

public interface OnIndexedViewListener {
   void onIndexedView(int type, int start, int stop, View v);
}
