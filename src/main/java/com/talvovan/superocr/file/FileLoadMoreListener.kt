/*
 * Load-more listener whose callback does nothing, so reaching the list's end loads no further
 * items.
 */
package com.talvovan.superocr.file

import com.yanzhenjie.recyclerview.SwipeRecyclerView

object FileLoadMoreListener : SwipeRecyclerView.LoadMoreListener {

    override fun onLoadMore() {}
}
