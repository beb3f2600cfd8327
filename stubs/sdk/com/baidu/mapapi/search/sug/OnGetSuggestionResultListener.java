// Stand-in for the Baidu search SDK (no map server here): receives a suggestion search's answer.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {

	void onGetSuggestionResult(SuggestionResult result);
}
