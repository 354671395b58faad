/*
 * Captures the list, position, callback, selection, change hook and activity at construction, and
 * forwards each click with the tapped view to MainActivity.onListItemClick.
 */
package net.pelverel.connect

import android.view.View

/** Liste öğesine tıklanınca MainActivity'deki işleyiciyi yakalanan değerlerle çağırır. */
class ListItemClickListener(
    val items: List<*>,
    val index: Int,
    val callback: Function1<*, *>,
    val selected: ArrayList<*>,
    val onChanged: Function0<*>,
    val activity: MainActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        MainActivity.onListItemClick(items, index, callback, selected, onChanged, activity, view)
    }
}
