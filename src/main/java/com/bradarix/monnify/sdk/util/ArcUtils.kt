package com.bradarix.monnify.sdk.util

import android.graphics.Path
import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin
import kotlin.math.tan

object ArcUtils {

    /**
     * Appends a circular arc around [center] to [path], from [start]'s angle to [end]'s angle the
     * short way round, as cubic Bezier curves of at most 90 degrees each.
     *
     * @param path path the arc is added to
     * @param center centre of the circle
     * @param start first point of the arc; its distance from [center] is the radius
     * @param end point whose angle the arc ends on
     * @param noStartPoint true to curve on from the path's current point, false to draw a line to
     * [start] first so the outline stays one connected contour
     */
    fun addBezierArcToPath(path: Path, center: PointF, start: PointF, end: PointF, noStartPoint: Boolean) {
        val radius = hypot(start.x - center.x, start.y - center.y).toDouble()
        val startAngle = atan2(start.y - center.y, start.x - center.x).toDouble()
        var sweep = atan2(end.y - center.y, end.x - center.x) - startAngle
        // The short way round keeps the sweep within half a turn either way.
        if (sweep > PI) sweep -= 2 * PI else if (sweep < -PI) sweep += 2 * PI

        if (!noStartPoint) path.lineTo(start.x, start.y)

        val segments = maxOf(1, ceil(abs(sweep) / (PI / 2)).toInt())
        val step = sweep / segments
        // Handle length, as a share of the radius, that keeps each curve closest to its circle.
        val handle = 4.0 / 3.0 * tan(step / 4)
        var angle = startAngle
        repeat(segments) {
            val next = angle + step
            path.cubicTo(
                (center.x + radius * (cos(angle) - handle * sin(angle))).toFloat(),
                (center.y + radius * (sin(angle) + handle * cos(angle))).toFloat(),
                (center.x + radius * (cos(next) + handle * sin(next))).toFloat(),
                (center.y + radius * (sin(next) - handle * cos(next))).toFloat(),
                (center.x + radius * cos(next)).toFloat(),
                (center.y + radius * sin(next)).toFloat()
            )
            angle = next
        }
    }
}
