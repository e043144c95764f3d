/*
 * Both methods do nothing by default, so implementers override only what they need.
 */
package unnamed

/** The book whose pages CarouselPageTransformer turns: told when a page starts turning, and asked
 * to open the page of one achievement. */
interface TransformCallback {
    fun onPageApproaching() {}
    fun viewPage(page: Int) {}
}
