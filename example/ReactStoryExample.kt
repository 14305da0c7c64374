/*
 * Exercises React Native view-manager plumbing and story-layer actions without a React runtime.
 * LoggingViewManager implements both view-manager interfaces by logging each prop or command it
 * receives. run wraps it in ValleTraViewManagerDelegate and StorylyGroupViewManagerDelegate, then
 * sets the storylyConfig and opacity props. It sends openStory with one argument and pauseStory
 * with none, sets a red background, and prints the view's alpha and colour afterwards.
 * PrintingActionHandler then gets three layers through handleUserAction, and its
 * onUserActionClicked callback prints the content, url and products each call yields.
 */
package com.valletra.example

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.BaseViewManager
import com.facebook.react.uimanager.LayoutShadowNode
import com.facebook.react.viewmanagers.StorylyGroupViewManagerDelegate
import com.facebook.react.viewmanagers.StorylyGroupViewManagerInterface
import com.facebook.react.viewmanagers.ValleTraViewManagerDelegate
import com.facebook.react.viewmanagers.ValleTraViewManagerInterface
import com.fentavio.storyly.data.ImageContent
import com.fentavio.storyly.data.LayerItem
import com.fentavio.storyly.data.LinkContent
import com.fentavio.storyly.data.ProductContent
import com.fentavio.storyly.data.ProductGroup
import com.fentavio.storyly.data.managers.product.STRProductItem
import com.fentavio.storyly.storylypresenter.storylylayer.LayerActionHandler

/** View manager of both React Native views; reports each call it receives to [log]. */
class LoggingViewManager(private val log: (String) -> Unit = ::println) :
    BaseViewManager<View, LayoutShadowNode>(), ValleTraViewManagerInterface<View>, StorylyGroupViewManagerInterface<View> {
    /**
     * Each override only passes a text form of the call to log, with null arguments shown as
     * "null"; none of them changes the view.
     */
    override fun setStorylyConfig(view: View, value: String?) = log("setStorylyConfig($value)")
    override fun approveCartChange(view: View, tempId: String?) = log("approveCartChange($tempId)")
    override fun rejectCartChange(view: View, tempId: String?) = log("rejectCartChange($tempId)")
    override fun closeStory(view: View) = log("closeStory()")
    override fun pauseStory(view: View) = log("pauseStory()")
    override fun resumeStory(view: View) = log("resumeStory()")
    override fun openStory(view: View, groupId: String?) = log("openStory($groupId)")
    override fun openStoryWithId(view: View, storyId: String?) = log("openStoryWithId($storyId)")
    override fun refresh(view: View) = log("refresh()")
    override fun updateCart(view: View, cart: String?) = log("updateCart($cart)")
    override fun hydrateProducts(view: View, cart: String?) = log("hydrateProducts($cart)")
}

/** Prints what a story layer's user action resolved to. */
internal class PrintingActionHandler : LayerActionHandler {
    /**
     * LayerContent kinds are data classes, so layer.content prints its kind and url, e.g.
     * LinkContent(url=...).
     */
    override val onUserActionClicked: (LayerItem, String?, List<STRProductItem>?) -> Unit =
        { layer, url, products -> println("onUserActionClicked(${layer.content}, url=$url, products=$products)") }
}

/** Plays React Native (a prop, commands) and a story layer's user actions. */
object ReactStoryExample {
    @JvmStatic
    fun run(context: Context) {
        val view = View(context)
        val manager = LoggingViewManager()
        val valleTra = ValleTraViewManagerDelegate(manager)
        valleTra.setProperty(view, "storylyConfig", """{"token":"demo"}""")
        // opacity is declared by neither interface, so the alpha printed next shows whether the
        // value still reached the view.
        valleTra.setProperty(view, "opacity", 0.5)
        println("opacity 0.5 -> view alpha ${view.alpha}")
        val args = listOf("group-1")
        // The command arguments are read through the list's get, so index 0 yields "group-1".
        valleTra.receiveCommand(view, "openStory", ReadableArray(args::get))
        // pauseStory takes no arguments, so null stands in for the argument array.
        valleTra.receiveCommand(view, "pauseStory", null)
        StorylyGroupViewManagerDelegate(manager).setProperty(view, "backgroundColor", Color.RED)
        // Color.RED is 0xFFFF0000, so a background set from it prints as #ffff0000.
        println("backgroundColor red -> view color #" + Integer.toHexString((view.background as ColorDrawable).color))

        val handler = PrintingActionHandler()
        val own = listOf(STRProductItem("p1", "Mug"))
        // The three calls cover a link layer inside a product group, a product layer given an
        // explicit url and product list, and an image layer with a null url and no group.
        handler.handleUserAction(LayerItem(LinkContent("https://example.com/link"), ProductGroup(own)))
        handler.handleUserAction(LayerItem(ProductContent("https://example.com/mug"), ProductGroup(own)),
            "https://example.com/chosen", listOf(STRProductItem("p2", "Cap")))
        handler.handleUserAction(LayerItem(ImageContent(null)))
    }
}
