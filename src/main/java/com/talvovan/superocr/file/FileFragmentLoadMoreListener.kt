/*
 * Load-more listener for a SwipeRecyclerView whose callback does nothing when more items are
 * requested.
 */
package com.talvovan.superocr.file

import com.yanzhenjie.recyclerview.SwipeRecyclerView

public object FileFragmentLoadMoreListener : SwipeRecyclerView.LoadMoreListener {

    override fun onLoadMore() {

    }
}
