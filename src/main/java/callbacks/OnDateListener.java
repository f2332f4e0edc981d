/*
 * Callback interface that hands a single Date to its implementer.
 */
package callbacks;

import java.util.Date;

public interface OnDateListener {

    void onDate(Date date);
}
