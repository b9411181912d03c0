/*
 * An ArrayAdapter of strings that adds nothing of its own: it passes the layout, text view id and
 * list straight to the superclass.
 */
package app.privorix.cybergo.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class TextAdapter extends ArrayAdapter<String> {

	public TextAdapter(Context context, int resource, int textViewResourceId,
			List<String> objects) {
		super(context, resource, textViewResourceId, objects);
	}

}
