/*
 * Declares one method returning a PerformerController, which may be null.
 */
package app.performer

import com.dralavo.vod.performer.PerformerController

interface PerformerProvider {

     fun getPerformer(): PerformerController?
}
