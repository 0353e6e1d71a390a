/*
 * Declares an empty ViewModel that holds no state or logic.
 */
package app.share.success

import androidx.lifecycle.ViewModel

class ShareSuccessViewModel :ViewModel(){

}
