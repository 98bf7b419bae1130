package com.bradarix.monnify.sdk.util

import android.graphics.Path
import android.graphics.PointF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.atan2
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class ArcUtilsTest {

    private val center = PointF(50f, 50f)

    /** The points of an arc from [start] to [end], begun at the path's current point [from]. */
    private fun arc(start: PointF, end: PointF, noStartPoint: Boolean = true, from: PointF = start): List<PointF> {
        val path = Path()
        path.moveTo(from.x, from.y)
        ArcUtils.addBezierArcToPath(path, center, start, end, noStartPoint)
        val xy = path.approximate(0.05f)
        return (xy.indices step 3).map { PointF(xy[it + 1], xy[it + 2]) }
    }

    private fun degrees(p: PointF) = Math.toDegrees(atan2((p.y - center.y).toDouble(), (p.x - center.x).toDouble()))

    @Test
    fun arcFollowsCircleToEndAngleTheShortWay() {
        // A quarter turn clockwise on screen, a shorter turn back with its end off the circle,
        // and a turn across 180 degrees, which the short way takes round the left.
        val cases = listOf(
            Triple(PointF(60f, 50f), PointF(50f, 60f), 0.0..90.0),
            Triple(PointF(50f, 60f), PointF(70f, 70f), 45.0..90.0),
            Triple(PointF(40f, 52f), PointF(40f, 48f), -180.0..180.0)
        )
        for ((start, end, angles) in cases) {
            val points = arc(start, end)
            val radius = hypot(start.x - center.x, start.y - center.y)
            for (p in points) {
                assertEquals(radius, hypot(p.x - center.x, p.y - center.y), radius * 0.001f)
                assertTrue(degrees(p) in angles.start - 0.1..angles.endInclusive + 0.1 && (p.x < 50f || angles.start >= 0))
            }
            assertEquals(degrees(end), degrees(points.last()), 0.01)
        }
    }

    @Test
    fun startPointChoosesLineOrCurveFromCurrentPoint() {
        val start = PointF(60f, 50f)
        val end = PointF(50f, 60f)
        val joined = arc(start, end, noStartPoint = false, from = PointF(0f, 0f))
        val curved = arc(start, end, noStartPoint = true, from = PointF(0f, 0f))

        // false: a straight line to the start, then the arc; true: one curve from the current point.
        assertEquals(listOf(start.x, start.y), listOf(joined[1].x, joined[1].y))
        assertFalse(curved.any { hypot(it.x - start.x, it.y - start.y) < 1f })
        for (points in listOf(joined, curved)) {
            assertEquals(end.x, points.last().x, 0.01f)
            assertEquals(end.y, points.last().y, 0.01f)
        }
    }

    @Test
    fun zeroRadiusLeavesPointAtCenter() {
        assertTrue(arc(center, center).all { it.x == center.x && it.y == center.y })
    }
}
