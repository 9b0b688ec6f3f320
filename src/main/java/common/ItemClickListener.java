/*
 * Callbacks for a tap and for a long press on a list item, each with its adapter position.
 */
package common;

import android.view.View;

public interface ItemClickListener {

    void onItemClick(View view,int position);

    void onItemLongClick(View view,int position);

}
