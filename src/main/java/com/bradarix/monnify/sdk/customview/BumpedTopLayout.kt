/*
 * A vertical LinearLayout that paints its own backdrop: a rounded rectangle whose top edge carries
 * a circular bump at the horizontal centre, with an ImageView child sitting inside that bump. init
 * reads the styled attributes, derives bumpRadius, prepares the paint and the icon view and adds
 * the icon as a child. The outline depends on the view size, so onSizeChanged records the size,
 * rebuilds the path from the small point helpers and prepares a scale matrix. onDraw then fills
 * that path with the captured background colour and strokes a scaled copy of it in the border
 * colour.
 */
package com.bradarix.monnify.sdk.customview

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources

import com.bradarix.monnify.sdk.R
import com.bradarix.monnify.sdk.util.ArcUtils

class BumpedTopLayout : LinearLayout {

    /**
     * Radius of the drawable area of the icon, in pixels; setIconRadius also recomputes bumpRadius
     * from it.
     */
    var iconRadius = 0f
    private set
    var iconPadding = 0
    private var cornerRadius = 0
    /**
     * Always iconRadius plus iconPadding. It is the height of the band above the rectangle body,
     * and every top-edge point helper reads it.
     */
    var bumpRadius = 0f
    private set
    /**
     * Radius of the small arcs that join the bump to the flat top edge.
     */
    private var bumpLapRadius = 0
    var bumpIcon: Drawable? = null
    var borderColor = 0
    var borderSize = 0
    /**
     * Fill colour for the outline, taken from the view's background before setViewProperties makes
     * that background transparent.
     */
    private var backgroundColor = 0
    private lateinit var path: Path
    private lateinit var paint: Paint
    var bumpIconView = ImageView(context)
    internal set

    private var layoutWidth = 0f
    private var layoutHeight = 0f

    /**
     * Centre of the bump circle, at half the width and bumpRadius down, which is the top edge of
     * the body.
     */
    private val iconCenter = PointF()

    /**
     * When false, specifyPath leaves the bump out and the outline's top edge runs flat.
     */
    var allowIconBorder = DEFAULT_ALLOW_ICON_BORDER

    /**
     * Fractions of the width and height used to shrink the border path; set in onSizeChanged.
     */
    private var borderScaleX = 0f
    private var borderScaleY = 0f

    private val scaleMatrix = Matrix()
    private val pathBounds = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    @TargetApi(21)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs) {
        init(context, attrs)
    }

    fun getCornerRadius(): Float {
        return cornerRadius.toFloat()
    }

    fun setCornerRadius(cornerRadius: Int) {
        this.cornerRadius = cornerRadius
    }

    fun getBumpLapRadius(): Float {
        return bumpLapRadius.toFloat()
    }

    fun setBumpLapRadius(bumpLapRadius: Int) {
        this.bumpLapRadius = bumpLapRadius
    }

    /**
     * If the icon view already has a parent, it is removed and the method runs once more, now with
     * no parent, so the view is added here. From init, before any inflated children exist, it
     * becomes the first child and so sits at the top of the vertical stack.
     */
    private fun addIconToLayout() {
        if (bumpIconView.parent != null) {
            (bumpIconView.parent as ViewGroup).removeView(bumpIconView)
            addIconToLayout()
        } else this.addView(bumpIconView)
    }

    /**
     * The bottom-left quarter circle of radius cornerRadius: its point on the bottom edge, its
     * centre and its point on the left edge; the bottom-right helpers mirror these.
     */
    private fun bottomLeftCornerBottom(): PointF {
        return PointF(cornerRadius.toFloat(), layoutHeight)
    }

    private fun bottomLeftCornerCenter(): PointF {
        return PointF(cornerRadius.toFloat(), layoutHeight - cornerRadius)
    }

    private fun bottomLeftCornerLeft(): PointF {
        return PointF(0f, layoutHeight - cornerRadius)
    }

    private fun bottomRightCornerBottom(): PointF {
        return PointF(layoutWidth - cornerRadius, layoutHeight)
    }

    private fun bottomRightCornerCenter(): PointF {
        return PointF(layoutWidth - cornerRadius, layoutHeight - cornerRadius)
    }

    private fun bottomRightCornerRight(): PointF {
        return PointF(layoutWidth, layoutHeight - cornerRadius)
    }

    /**
     * Order matters: attributes first, then bumpRadius, then the background capture, and only then
     * setViewProperties, which clears the background.
     */
    private fun init(context: Context, attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.BumpedTopLayout)

        iconRadius = a.getLayoutDimension(R.styleable.BumpedTopLayout_iconRadius, 0).toFloat()
        iconPadding = a.getLayoutDimension(R.styleable.BumpedTopLayout_iconPadding, 0)

        cornerRadius = a.getLayoutDimension(R.styleable.BumpedTopLayout_cornerRadius, 0)

        // -1 marks an unset attribute, which leaves bumpIcon null and the icon view empty.
        val iconResId = a.getResourceId(R.styleable.BumpedTopLayout_bumpIcon, -1)
        bumpIcon = if (iconResId != -1) AppCompatResources.getDrawable(context, iconResId) else null

        bumpLapRadius = a.getLayoutDimension(R.styleable.BumpedTopLayout_bumpLapRadius, 0)

        borderSize = a.getLayoutDimension(R.styleable.BumpedTopLayout_borderSize, 0)

        borderColor = a.getColor(R.styleable.BumpedTopLayout_borderColor, resources.getColor(android.R.color.darker_gray))
        allowIconBorder = a.getBoolean(R.styleable.BumpedTopLayout_allowIconBorder, DEFAULT_ALLOW_ICON_BORDER)

        a.recycle()

        // For example, iconRadius 24 and iconPadding 8 give a bumpRadius of 32.
        bumpRadius = iconRadius + iconPadding
        val background = background

        if (background is ColorDrawable) {
            backgroundColor = background.color
        } else backgroundColor = Color.WHITE

        setupPathAndPaint()
        setViewProperties()

        addIconToLayout()
    }

    /**
     * With width 400, bumpRadius 32 and bumpLapRadius 8: leftNeck is (160, 32), leftNeckCenter
     * (160, 24) and leftEar (168, 24), so the lap arc is a quarter circle of radius 8. The right
     * helpers mirror these about x = 200.
     */
    private fun leftEar(): PointF {
        return PointF(layoutWidth / 2 - bumpRadius, bumpRadius - bumpLapRadius)
    }

    private fun leftNeck(): PointF {
        return PointF(layoutWidth / 2 - bumpRadius - bumpLapRadius, bumpRadius)
    }

    private fun leftNeckCenter(): PointF {
        return PointF(layoutWidth / 2 - bumpRadius - bumpLapRadius, bumpRadius - bumpLapRadius)
    }

    private fun rightEar(): PointF {
        return PointF(layoutWidth / 2 + bumpRadius, bumpRadius - bumpLapRadius)
    }

    private fun rightNeck(): PointF {
        return PointF(layoutWidth / 2 + bumpRadius + bumpLapRadius, bumpRadius)
    }

    private fun rightNeckCenter(): PointF {
        return PointF(layoutWidth / 2 + bumpRadius + bumpLapRadius, bumpRadius - bumpLapRadius)
    }

    private fun setIconViewProperties() {
        // The view is as wide as the bump's diameter, so it is centred on the bump, e.g. iconRadius
        // 24 and iconPadding 8 give 64 by 64. The padding then leaves the drawable 48 by 48.
        val params = LinearLayout.LayoutParams(bumpRadius.toInt() * 2, bumpRadius.toInt() * 2)
        // Top and centre gravity puts the view's centre at (width / 2, bumpRadius), which matches
        // iconCenter, so the icon lies in the bump.
        params.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
        bumpIconView.layoutParams = params
        bumpIconView.scaleType = ImageView.ScaleType.FIT_XY
        bumpIconView.setBackgroundColor(Color.TRANSPARENT)
        bumpIconView.setImageDrawable(bumpIcon)
        bumpIconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
    }

    private fun setViewProperties() {
        setBackgroundColor(Color.TRANSPARENT)
        orientation = LinearLayout.VERTICAL
        setIconViewProperties()
    }

    /**
     * One paint is shared by the fill and the border; onDraw sets its style and colour before each
     * pass.
     */
    private fun setupPathAndPaint() {
        path = Path()
        paint = Paint(Paint.ANTI_ALIAS_FLAG)

        paint.isAntiAlias = true
        paint.strokeWidth = borderSize.toFloat()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.isDither = true
    }

    /**
     * The outline starts at the top of the bump and runs clockwise: the right half of the bump,
     * the right lap, the four corners, the left lap and the left half of the bump. Each arc goes
     * to ArcUtils with a centre, a start point and an end point.
     */
    private fun specifyPath() {
        path.reset()

        path.moveTo(topTip().x, topTip().y)

        if (allowIconBorder) {
            ArcUtils.addBezierArcToPath(path, iconCenter, topTip(), rightEar(), false)
            ArcUtils.addBezierArcToPath(path, rightNeckCenter(), rightEar(), rightNeck(), false)
        } else path.moveTo(iconCenter.x, iconCenter.y)

        path.lineTo(topRightCornerTop().x, topRightCornerTop().y)
        ArcUtils.addBezierArcToPath(path, topRightCornerCenter(), topRightCornerTop(), topRightCornerRight(), false)
        path.lineTo(bottomRightCornerRight().x, bottomRightCornerRight().y)
        ArcUtils.addBezierArcToPath(path, bottomRightCornerCenter(), bottomRightCornerRight(), bottomRightCornerBottom(), false)
        path.lineTo(bottomLeftCornerBottom().x, bottomLeftCornerBottom().y)
        ArcUtils.addBezierArcToPath(path, bottomLeftCornerCenter(), bottomLeftCornerBottom(), bottomLeftCornerLeft(), false)
        path.lineTo(topLeftCornerLeft().x, topLeftCornerLeft().y)
        ArcUtils.addBezierArcToPath(path, topLeftCornerCenter(), topLeftCornerLeft(), topLeftCornerTop(), false)
        path.lineTo(leftNeck().x, leftNeck().y)
        if (allowIconBorder) {
            ArcUtils.addBezierArcToPath(path, leftNeckCenter(), leftNeck(), leftEar(), false)
            ArcUtils.addBezierArcToPath(path, iconCenter, leftEar(), topTip(), false)
        } else path.lineTo(iconCenter.x, iconCenter.y)

        path.close()
    }

    /**
     * The top corners start at y = bumpRadius, below the band taken up by the bump; with
     * cornerRadius 16 and bumpRadius 32, this centre is (16, 48).
     */
    private fun topLeftCornerCenter(): PointF {
        return PointF(cornerRadius.toFloat(), bumpRadius + cornerRadius)
    }

    private fun topLeftCornerLeft(): PointF {
        return PointF(0f, bumpRadius + cornerRadius)
    }

    private fun topLeftCornerTop(): PointF {
        return PointF(cornerRadius.toFloat(), bumpRadius)
    }

    private fun topRightCornerCenter(): PointF {
        return PointF(layoutWidth - cornerRadius, bumpRadius + cornerRadius)
    }

    private fun topRightCornerRight(): PointF {
        return PointF(layoutWidth, bumpRadius + cornerRadius)
    }

    private fun topRightCornerTop(): PointF {
        return PointF(layoutWidth - cornerRadius, bumpRadius)
    }

    /**
     * The highest point of the bump, at y = 0 and half the width.
     */
    private fun topTip(): PointF {
        return PointF(layoutWidth / 2, 0f)
    }

    /**
     * The path stays empty until the first onSizeChanged, so nothing is painted before then.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // One paint serves both passes, so the style and colour are set again before each draw,
        // and the stroke width follows a borderSize set in code.
        paint.style = Paint.Style.FILL
        paint.color = backgroundColor
        canvas.drawPath(path, paint)

        paint.style = Paint.Style.STROKE
        paint.color = borderColor
        paint.strokeWidth = borderSize.toFloat()

        // The border is drawn on a scaled copy so the shape itself is not shrunk on every redraw
        val scaledPath = Path()
        path.transform(scaleMatrix, scaledPath)
        canvas.drawPath(scaledPath, paint)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The point helpers read these fields, so they must be set before specifyPath runs.
        layoutWidth = width.toFloat()
        layoutHeight = height.toFloat()
        iconCenter.set(layoutWidth / 2, bumpRadius)
        specifyPath()

        path.computeBounds(pathBounds, true)

        // Shrinks the border path around its center so the stroke stays inside the view
        borderScaleX = (layoutWidth - borderSize) / layoutWidth
        borderScaleY = (layoutHeight - borderSize) / layoutHeight
        // For width 400, height 300 and borderSize 4, the scales are 0.99 and about 0.987, pulling
        // the border in by about 2 pixels per side around the centre of the path bounds.
        scaleMatrix.setScale(borderScaleX, borderScaleY, pathBounds.centerX(), pathBounds.centerY())
    }

    /**
     * Explicitly defines the icon that should be used for the layout
     *
     * @param rId Resource Id of the icon to be used
     */
    fun setBumpIcon(@DrawableRes rId: Int) {
        // The new icon is shown at once; only the drawable changes, and the view's size stays as
        // it was.
        bumpIcon = AppCompatResources.getDrawable(context, rId)
        bumpIconView.setImageDrawable(bumpIcon)
    }

    /**
     * Sets the onClickListener for the icon
     *
     * @param onClickListener listener to be used when clicked
     */
    fun setBumpIconOnClickListener(onClickListener: View.OnClickListener) {
        bumpIconView.setOnClickListener(onClickListener)
    }

    /**
     * Programmatically defines the radius of the icon
     *
     * @param iconRadius radius in pixels
     */
    fun setIconRadius(iconRadius: Int) {
        this.iconRadius = iconRadius.toFloat()
        // The outline and the icon view read these, not iconRadius itself.
        bumpRadius = this.iconRadius + iconPadding
        // Re-applies the layout params so the icon view's size follows the new bumpRadius.
        setIconViewProperties()
    }

    /**
     * Translates the visibility of the icon view to newVisibility
     *
     * @param newVisibility New toggle setting of the icon, should be either [View.VISIBLE],
     * [View.INVISIBLE] or [View.GONE]
     */
    fun setIconViewVisibility(newVisibility: Int) {
        bumpIconView.visibility = newVisibility
    }

    companion object {
        /**
         * The icon border is on unless the allowIconBorder attribute turns it off.
         */
        private const val DEFAULT_ALLOW_ICON_BORDER = true
    }
}
