/*
 * Robolectric tests that build BumpedTopLayout either from an XML attribute set or in code, lay it
 * out at 400 x 300, and check what it draws through the shadow canvas, which records drawn paths
 * and paints in order. In these tests path 0 is the filled outline and path 1 is the border
 * stroke. points() flattens a path into line points so the outline's shape can be checked against
 * pixel ranges. inflate() gives a 24 px icon radius with 8 px padding, from which a 32 px bump is
 * expected.
 */
package com.bradarix.monnify.sdk.customview

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.FrameLayout
import com.bradarix.monnify.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCanvas

@RunWith(RobolectricTestRunner::class)
class BumpedTopLayoutTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * A platform drawable, so the tests need no drawable of their own; shadows report this id as
     * createdFromResId.
     */
    private val star = android.R.drawable.btn_star

    /** The view as LayoutInflater builds it from XML attributes. */
    private fun inflate(allowIconBorder: String = "true") = BumpedTopLayout(
        context,
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.iconRadius, "24px")
            .addAttribute(R.attr.iconPadding, "8px")
            .addAttribute(R.attr.cornerRadius, "16px")
            .addAttribute(R.attr.bumpLapRadius, "8px")
            .addAttribute(R.attr.borderSize, "4px")
            .addAttribute(R.attr.borderColor, "#FF0000FF")
            .addAttribute(R.attr.bumpIcon, "@android:drawable/btn_star")
            .addAttribute(R.attr.allowIconBorder, allowIconBorder)
            .addAttribute(android.R.attr.background, "#FF00FF00")
            .build()
    )

    /** Lays [root] out at 400 x 300 and draws [view] on a canvas that records what is drawn. */
    private fun draw(view: BumpedTopLayout, root: View = view): ShadowCanvas {
        // Both specs are EXACTLY, so the root takes 400 x 300 whatever size it asks for.
        root.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY))
        root.layout(0, 0, 400, 300)
        val canvas = Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888))
        // Only view.draw is called, not root's draw, so a parent's own drawing is not recorded and
        // path indices start at the layout's first path.
        view.draw(canvas)
        return shadowOf(canvas)
    }

    private fun bounds(path: Path) = RectF().also { path.computeBounds(it, true) }

    private fun points(path: Path): List<PointF> {
        // approximate returns (fraction along the path, x, y) triples; 0.25 px is the largest
        // error allowed, fine enough for the tolerances used below.
        val xy = path.approximate(0.25f)
        return (xy.indices step 3).map { PointF(xy[it + 1], xy[it + 2]) }
    }

    /** Checks that [outline] rises from its top edge at y = [bumpRadius] into a bump tipped at the top centre. */
    private fun assertBump(outline: Path, bumpRadius: Float) {
        val outlinePoints = points(outline)
        // The smallest y is the highest point on screen, since y grows downwards; !! fails the
        // test on a path with no points.
        val tip = outlinePoints.minByOrNull { it.y }!!
        assertEquals(200f, tip.x, 0.5f)
        // The ears lie a little off the bump's circle and the arc from the left ear keeps its
        // radius, so the tip may stand about a pixel above y = 0.
        assertEquals(0f, tip.y, 1.5f)
        // Points left of x = 100 lie on the flat top edge or the rounded corner below it, so their
        // smallest y is the top edge itself.
        assertEquals(bumpRadius, outlinePoints.filter { it.x < 100f }.minOf { it.y }, 0.01f)
    }

    @Test
    fun inflatedLayoutHoldsIconAndFillsWithItsBackground() {
        val layout = inflate()

        val icon = layout.bumpIconView
        assertSame(icon, layout.getChildAt(0))
        assertEquals(8, icon.paddingTop)
        assertEquals(star, shadowOf(icon.drawable).createdFromResId)
        // 32 is iconRadius 24 plus iconPadding 8.
        assertEquals(32f, layout.bumpRadius)
        // The view's own background is expected to be cleared, while the green from
        // android:background becomes the fill paint of the first drawn path.
        assertEquals(Color.TRANSPARENT, (layout.background as ColorDrawable).color)
        assertEquals(0xFF00FF00.toInt(), draw(layout).getDrawnPathPaint(0).color)
        // The icon view spans the bump, so it is centred on the bump and the padding leaves the icon its 48 px.
        assertEquals(listOf(64, 64, 32), listOf(icon.width, icon.height, (icon.top + icon.bottom) / 2))
    }

    @Test
    fun outlineRisesIntoBumpWithLapsRoundedCornersAndInsetBorder() {
        val canvas = draw(inflate())

        val outline = canvas.getDrawnPath(0)
        val box = bounds(outline)
        // Top is left out, because the bump tip is only near y = 0; assertBump checks it with a
        // tolerance.
        assertEquals(listOf(0, 400, 300), listOf(box.left, box.right, box.bottom).map { Math.round(it) })
        assertBump(outline, 32f)
        val outlinePoints = points(outline)
        // Each lap bends the top edge up into the bump, just outside it.
        assertTrue(outlinePoints.any { it.x in 160.5f..167.5f && it.y in 24.5f..31.5f })
        // The mirror case: 200 + 32 = 232, and the lap reaches to 240.
        assertTrue(outlinePoints.any { it.x in 232.5f..239.5f && it.y in 24.5f..31.5f })
        // With a 16 px corner radius, a rounded corner passes 16 * (sqrt 2 - 1), about 6.6 px,
        // from its square corner, so having no point within 4 px shows the corner is cut.
        for (corner in listOf(PointF(0f, 32f), PointF(400f, 32f), PointF(0f, 300f), PointF(400f, 300f))) {
            assertTrue(outlinePoints.all { Math.hypot((it.x - corner.x).toDouble(), (it.y - corner.y).toDouble()) > 4 })
        }

        val border = canvas.getDrawnPathPaint(1)
        assertEquals(Paint.Style.STROKE, border.style)
        assertEquals(0xFF0000FF.toInt(), border.color)
        // The border keeps the outline's shape, borderSize / 2 inside it.
        val inset = bounds(canvas.getDrawnPath(1))
        assertEquals(2f, inset.left - box.left, 0.05f)
        assertEquals(2f, inset.top - box.top, 0.05f)
        assertEquals(2f, box.right - inset.right, 0.05f)
        assertEquals(2f, box.bottom - inset.bottom, 0.05f)
    }

    @Test
    fun outlineWithoutIconBorderHasNoBump() {
        // With the icon border off, nothing rises above the top edge at the bump radius of 32.
        assertEquals(32f, bounds(draw(inflate(allowIconBorder = "false")).getDrawnPath(0)).top, 0.01f)
    }

    @Test
    fun layoutCreatedInCodeStartsFlatWithDefaultColours() {
        val layout = BumpedTopLayout(context)

        // Built with no attributes, the layout has zero radii, so its top is flat.
        assertEquals(0f, layout.bumpRadius)
        assertTrue(layout.allowIconBorder)
        assertEquals(context.resources.getColor(android.R.color.darker_gray), layout.borderColor)
        assertSame(layout.bumpIconView, layout.getChildAt(0))
        assertEquals(Color.WHITE, draw(layout).getDrawnPathPaint(0).color)
    }

    @Test
    fun iconCallsReachTheIconView() {
        val layout = BumpedTopLayout(context)
        val icon = layout.bumpIconView

        // The icon set through the layout lands on the icon view captured before the call, so the
        // view is not replaced.
        layout.setBumpIcon(star)
        assertEquals(star, shadowOf(icon.drawable).createdFromResId)
        var clicked = false
        layout.setBumpIconOnClickListener { clicked = true }
        icon.performClick()
        assertTrue(clicked)
        layout.setIconViewVisibility(View.GONE)
        assertEquals(View.GONE, icon.visibility)
        layout.setIconViewVisibility(View.VISIBLE)
        assertEquals(View.VISIBLE, icon.visibility)
    }

    @Test
    fun layoutShapedInCodeDrawsBumpIconAndBorder() {
        val layout = BumpedTopLayout(context)
        // No padding is set in code, so the bump radius and the icon size come from the icon
        // radius alone: 24 and 48, against the inflated layout's 32 and 64.
        layout.setIconRadius(24)
        layout.setCornerRadius(16)
        layout.setBumpLapRadius(8)
        layout.borderSize = 4
        layout.borderColor = Color.RED
        layout.setBumpIcon(star)
        val parent = FrameLayout(context)
        // The FrameLayout becomes the measured and laid-out root, so the layout takes its size
        // from its parent.
        parent.addView(layout)

        val canvas = draw(layout, parent)

        assertBump(canvas.getDrawnPath(0), 24f)
        assertEquals(48, layout.bumpIconView.width)
        assertEquals(48, layout.bumpIconView.height)
        assertEquals(4f, canvas.getDrawnPathPaint(1).strokeWidth)
        assertEquals(Color.RED, canvas.getDrawnPathPaint(1).color)
    }
}
