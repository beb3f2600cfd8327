// Replacement for the ConvenientBanner library (paging picture banner): a tapped page.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

	void onItemClick(int position);
}
