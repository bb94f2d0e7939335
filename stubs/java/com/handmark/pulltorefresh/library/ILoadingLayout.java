// Replacement for the pull-to-refresh library's loading-layout interface, which no registry serves.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
	void setLastUpdatedLabel(CharSequence label);
}
