/*
 * Single callback registered on both listing adapters to request the next page.
 */
package com.taldalix.fragment.listing;

public interface OnLoadMoreListener {
	abstract void onLoadMore();
}
