/*
 * Checks that handleUserAction fills a null url from the layer's content and null products from
 * its ProductGroup. Non-null values, even empty ones, go unchanged to onUserActionClicked, whose
 * last arguments are kept in got.
 */
package com.fentavio.storyly.storylypresenter.storylylayer

import com.fentavio.storyly.data.*
import com.fentavio.storyly.data.managers.product.STRProductItem
import org.junit.Assert.assertEquals
import org.junit.Test

class LayerActionHandlerTest {
    private var got: Pair<String?, List<STRProductItem>?>? = null
    private val handler = object : LayerActionHandler {
        override val onUserActionClicked: (LayerItem, String?, List<STRProductItem>?) -> Unit = { _, url, items -> got = url to items }
    }
    private val own = listOf(STRProductItem("p1", "Own"))

    /**
     * By default the layer's group holds own; passing group = null covers a layer without
     * products.
     */
    private fun act(content: LayerContent, url: String? = null, items: List<STRProductItem>? = null, group: ProductGroup? = ProductGroup(own)) =
        handler.handleUserAction(LayerItem(content, group), url, items).let { got }

    @Test
    fun missingUrlAndProductsComeFromLayer() {
        listOf(ProductContent("u"), LinkContent("u"), PollContent("u"), TextContent("u"), ImageContent("u"))
            .forEach { assertEquals("u" to own, act(it)) }
        // A content type outside the five listed ones yields no url but still the group's
        // products.
        assertEquals(null to own, act(object : LayerContent {}))
        assertEquals(null to null, act(TextContent(null), group = null))
    }

    @Test
    fun givenUrlAndProductsWinEvenWhenEmpty() {
        val given = listOf(STRProductItem("p2", "Given"))
        assertEquals("x" to given, act(LinkContent("u"), "x", given))
        assertEquals("" to emptyList<STRProductItem>(), act(ImageContent("u"), "", emptyList()))
        // A layer url that is an empty string is still used; only a null url falls back.
        assertEquals("" to own, act(PollContent("")))
    }
}
