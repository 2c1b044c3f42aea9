package org.ox.view;

import org.ox.model.DataModel;

/**
 * Callback contract; each notification passes the changed DataModel instance.
 */
public interface DataListener {
	
	/**
	 * Used for listener to data change
	 */
	void onDataChanged(DataModel model);
}
