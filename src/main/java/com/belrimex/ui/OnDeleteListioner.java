/*
 * Callbacks for going back, deleting a position and checking whether that position may be deleted.
 */
package com.belrimex.ui;

public interface OnDeleteListioner {
	public void onBack();
	public void onDelete(int position);
	public boolean isCandelete(int position);
}
