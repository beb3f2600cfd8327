// Replacement for the ConvenientBanner library (paging picture banner): makes one page holder.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {

	Holder createHolder();
}
