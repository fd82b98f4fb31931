/*
 * Measures and solves the children of a ConstraintWidgetContainer for the parent's size modes.
 * measure first tries the dependency-graph direct measure when the optimization flags, the
 * children and both modes allow it. If any axis is left unresolved, it measures the children and
 * collects the match-constrained ones into a shared list. It then solves once at the starting size
 * and re-measures those widgets up to twice, solving again after each pass that changed a size or
 * baseline or reported needsRedo. Every widget measure goes through one reused Measure object and
 * the layout's own measurer. runPass resizes the layout argument but solves the container given to
 * the constructor, so sizing and solving act on one container only when measure receives that same
 * container.
 */
package app.layout.measure;

import java.util.ArrayList;

import androidx.constraintlayout.core.LinearSystem;
import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.Helper;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.VirtualLayout;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;

/**
 * Measures the children of a {@link ConstraintWidgetContainer} and runs the solver passes
 * needed until the sizes of the match-constrained widgets settle.
 */
public class ConstraintMeasurer {
    /**
     * Contains a list of all views with ConstraintsWidget.MATCH_CONSTRAINT for width or height
     */
    private final ArrayList matchConstrained = new ArrayList();
    /**
     * current layout in measure/layout.
     */
    private ConstraintWidgetContainer container = null;

    /**
     * Used to return the size of a measure
     */
    private BasicMeasure.Measure measure = new BasicMeasure.Measure();

    /**
     * This container is the one runPass solves and whose minimum size measure reads.
     */
    public ConstraintMeasurer(ConstraintWidgetContainer container) {
        this.container = container;
    }

    /**
     * The single Measure is reused for every call, so the measurer must read it before
     * returning and must not keep it. The return value is the measurer's needsRedo.
     */
    private boolean measureWidget(BasicMeasure.Measurer measurer, ConstraintWidget widget, int pass) {
        // Behaviours and size are read fresh from the widget on every call, so values left by the
        // previous widget never leak into this one.
        measure.horizontalBehavior = widget.getHorizontalDimensionBehaviour();
        measure.verticalBehavior = widget.getVerticalDimensionBehaviour();
        measure.horizontalDimension =  widget.getWidth();
        measure.verticalDimension = widget.getHeight();
        measure.measuredNeedsSolverPass = false;
        measure.measureStrategy = pass;

        boolean horizontalMatchConstraintsDimension =
                measure.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatchConstraintsDimension =
                measure.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        // Each flag needs MATCH_CONSTRAINT on that axis and a positive ratio. For example, width
        // MATCH_CONSTRAINT with ratio 2 and a RATIO_RESOLVED default hands the width to the
        // measurer as FIXED at its current value.
        boolean horizontalDimensionFixed =
                horizontalMatchConstraintsDimension && widget.mDimensionRatio > 0;
        boolean verticalDimensionFixed =
                verticalMatchConstraintsDimension && widget.mDimensionRatio > 0;

        // An axis that is MATCH_CONSTRAINT with a ratio and a resolved ratio default is passed to
        // the measurer as FIXED.
        if (horizontalDimensionFixed && widget.mResolvedMatchConstraintDefault[0] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }
        if (verticalDimensionFixed && widget.mResolvedMatchConstraintDefault[1] == ConstraintWidget.MATCH_CONSTRAINT_RATIO_RESOLVED) {
            measure.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
        }

        measurer.measure(widget, measure);
        // The measured size and baseline overwrite the widget's own values. Callers detect a
        // change by comparing them with the values they read before the call.
        widget.setWidth(measure.measuredWidth);
        widget.setHeight(measure.measuredHeight);
        widget.setHasBaseline(measure.measuredHasBaseline);
        widget.setBaselineDistance(measure.measuredBaseline);

        // Leaves the shared object at SELF_DIMENSIONS between calls.
        measure.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS;
        return measure.measuredNeedsSolverPass;
    }

    /**
     * Initial measurement before the first solve. Guidelines, barriers, grouped widgets and, when
     * graph optimizing is on, resolved widgets are not measured. finish() runs once even if nothing
     * was measured.
     */
    private void measureMatchConstrained(ConstraintWidgetContainer layout) {
        int constraintsSize = layout.mChildren.size();
        boolean optimize =
                layout.optimizeFor(Optimizer.OPTIMIZATION_GRAPH);
        BasicMeasure.Measurer measurer = layout.getMeasurer();
        for (int j = 0; j < constraintsSize; j++) {
            ConstraintWidget widget = (ConstraintWidget) layout.mChildren.get(j);
            if (widget instanceof Guideline
               || widget instanceof Barrier) {
                continue;
            }
            if (widget.isInVirtualLayout()) {
                continue;
            }
            // The null checks cover widgets whose runs were never built. When graph optimizing is
            // on and both runs are resolved, the size is already known without measuring.
            if (optimize
               && widget.horizontalRun != null
               && widget.verticalRun != null
               && widget.horizontalRun.isDimensionResolved()
               && widget.verticalRun.isDimensionResolved()) {
                continue; // the widget is fully resolved.
            }
            ConstraintWidget.DimensionBehaviour behaviorX = widget.getDimensionBehaviour(ConstraintWidget.HORIZONTAL);
            ConstraintWidget.DimensionBehaviour behaviorY = widget.getDimensionBehaviour(ConstraintWidget.VERTICAL);
            // A widget that is MATCH_CONSTRAINT on both axes is left to the solver unless one axis
            // has the wrap default.
            boolean skipWidget = (behaviorX == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultWidth != ConstraintWidget.MATCH_CONSTRAINT_WRAP
                       && behaviorY == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                       && widget.mMatchConstraintDefaultHeight != ConstraintWidget.MATCH_CONSTRAINT_WRAP);
            // With direct optimizing, more are skipped: a single-axis spread widget outside a
            // horizontal chain, and any match-constrained widget with a ratio.
            if (!skipWidget
               && layout.optimizeFor(Optimizer.OPTIMIZATION_DIRECT)
               && !(widget instanceof VirtualLayout)) {
                // Example: width MATCH_CONSTRAINT with spread, height WRAP_CONTENT and no
                // horizontal chain makes the widget skipped.
                if (behaviorX == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultWidth == ConstraintWidget.MATCH_CONSTRAINT_SPREAD
                    && behaviorY != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && !widget.isInHorizontalChain()) {
                    skipWidget = true;
                }
                if (behaviorY == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                    && widget.mMatchConstraintDefaultHeight == ConstraintWidget.MATCH_CONSTRAINT_SPREAD
                   && behaviorX != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                   && !widget.isInHorizontalChain()) {
                    skipWidget = true;
                }
                // Any widget with a positive ratio and at least one match-constrained axis is
                // skipped here, whatever its defaults.
                if ((behaviorX == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                        || behaviorY == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
                    && widget.mDimensionRatio > 0) {
                    skipWidget = true;
                }
            }
            if (!skipWidget) {
                measureWidget(measurer, widget, BasicMeasure.Measure.SELF_DIMENSIONS);
            }
        }
        measurer.didMeasures();
    }

    /**
     * Solves the layout once at the given size, keeping its minimum size.
     */
    private void runPass(ConstraintWidgetContainer layout, String title, int layoutID, int minWidth, int minHeight) {
        // The minimums are dropped to zero while the size is set, because
        // ConstraintWidget.setWidth and setHeight raise a value below the minimum. Restoring them
        // afterwards leaves the given size in place. For example, with a minimum width of 200, a
        // width of 150 stays 150 instead of becoming 200.
        int startLeft = layout.getMinWidth();
        int startTop =  layout.getMinHeight();
        layout.setMinWidth(0);
        layout.setMinHeight(0);
        layout.setWidth(minWidth);
        layout.setHeight(minHeight);
        layout.setMinWidth(startLeft);
        layout.setMinHeight(startTop);
        // Pass id 0 marks the first solve, and 1 and 2 mark the intermediate ones.
        container.setPass(layoutID);
        container.layout();
    }

    /**
     * Measure the hierarchy
     *
     * @param widthMode       width measure spec mode coming from parent
     * @param availableWidth  width coming from parent
     * @param heightMode      height measure spec mode coming from parent
     * @param availableHeight height coming from parent
     * @return always 0
     */
    public long measure(ConstraintWidgetContainer layout, int optimizationLevel,
                        int paddingX, int paddingY, int widthMode, int availableWidth,
                        int heightMode, int availableHeight, int widthPadding, int heightPadding) {
        BasicMeasure.Measurer measurer = layout.getMeasurer();
        boolean secondpass = false;
        boolean verticalWeightsSet = false;
        boolean horizontalWeightsSet = false;
        int numWidgets = layout.mChildren.size();

        // Captured before anything changes, so every solve restarts from the size the layout had
        // on entry.
        int startingLayoutWidth = layout.getWidth();
        int startingLayoutHeight = layout.getHeight();
        boolean optimizeWrap = Optimizer.enabled(optimizationLevel, Optimizer.OPTIMIZATION_GRAPH_WRAP);
        boolean optimize = optimizeWrap;

        // Optimization is on when either graph flag is set.
        if (!optimize && !Optimizer.enabled(optimizationLevel, Optimizer.OPTIMIZATION_GRAPH)) {
            optimize = false;
        } else {
            optimize = true;
        }

        if (optimize) {
            // The first child that is a virtual layout or sits in a horizontal or vertical chain
            // turns optimizing off and ends the scan.
            for (int i = 0; i < numWidgets; i++) {
                ConstraintWidget widget = (ConstraintWidget) layout.mChildren.get(i);
                ConstraintWidget.DimensionBehaviour horizontalBehavior = widget.getHorizontalDimensionBehaviour();
                ConstraintWidget.DimensionBehaviour verticalBehaviour = widget.getVerticalDimensionBehaviour();
                boolean matchParentBehavior =
                        horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                        && verticalBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                        && widget.getDimensionRatio() > 0;
                if ((widget.isInHorizontalChain() && matchParentBehavior)
                        || (widget.isInVerticalChain() && matchParentBehavior)
                        || ((widget instanceof VirtualLayout)
                        || widget.isInHorizontalChain()
                        || widget.isInVerticalChain())) {
                    optimize = false;
                    break;
                }
            }
        }
        if (optimize) {
            boolean debug = LinearSystem.sMetrics != null;
        }
        // Direct measuring needs both modes EXACTLY unless wrap optimizing is on. For example,
        // GRAPH only with width EXACTLY and height not EXACTLY turns it off.
        optimize &= (widthMode == BasicMeasure.EXACTLY && heightMode == BasicMeasure.EXACTLY) || optimizeWrap;
        if (optimize) {
            // The parent size is clamped by the layout's maximum; for example, a maximum width of
            // 500 with 800 available gives 500. Changing the size invalidates the graph, so direct
            // measuring rebuilds from the new value.
            int w = Math.min(layout.getMaxWidth(), availableWidth);
            int h = Math.min(layout.getMaxHeight(), availableHeight);
            if (widthMode == BasicMeasure.EXACTLY && layout.getWidth() != w) {
                layout.setWidth(w);
                layout.invalidateGraph();
            }
            if (heightMode == BasicMeasure.EXACTLY && layout.getHeight() != h) {
                layout.setHeight(h);
                layout.invalidateGraph();
            }
            // When both axes are exact, one call measures both, and both axes count as covered.
            if (widthMode == BasicMeasure.EXACTLY && heightMode == BasicMeasure.EXACTLY) {
                secondpass = layout.directMeasure(optimizeWrap);
                verticalWeightsSet = true;
                horizontalWeightsSet = true;
            } else {
                // Otherwise the setup runs and then only the exact axes are measured. The &= means
                // one failing axis leaves secondpass false, and a non-exact axis is never marked
                // covered.
                secondpass = layout.directMeasureSetup(optimizeWrap);
                if (widthMode == BasicMeasure.EXACTLY) {
                    secondpass &= layout.directMeasureWithOrientation(optimizeWrap, ConstraintWidget.HORIZONTAL);
                    horizontalWeightsSet = true;
                }
                if (heightMode == BasicMeasure.EXACTLY) {
                    secondpass &= layout.directMeasureWithOrientation(optimizeWrap, ConstraintWidget.VERTICAL);
                    verticalWeightsSet = true;
                }
            }
            // Run results are copied into the widgets only when direct measuring reported success.
            if (secondpass) {
                layout.updateFromRuns(widthMode == BasicMeasure.EXACTLY,
                        heightMode == BasicMeasure.EXACTLY);
            }
        }

        // The fallback runs when direct measuring failed or left an axis uncovered. For example,
        // width EXACTLY with a wrapped height under GRAPH_WRAP leaves verticalWeightsSet false, so
        // the solver path runs even if secondpass is true.
        if (!secondpass || !verticalWeightsSet || !horizontalWeightsSet) {
            // The optimization level is saved here and written back once the passes are done.
            int smartSolve = layout.getOptimizationLevel();
            if (numWidgets > 0) {
                measureMatchConstrained(layout);
            }
            // Collection runs even with no children. It clears the list and invalidates the graph.
            collectMatchConstrained(layout);
            int matchConstrainedCount = matchConstrained.size();
            if (numWidgets > 0) {
                // The first solve runs at the entry size, after the initial measure.
                runPass(layout, "First pass", 0, startingLayoutWidth, startingLayoutHeight);
            }

            if (matchConstrainedCount > 0) {
                boolean containerWrapWidth =
                        layout.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                boolean containerWrapHeight =
                        layout.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
                int maxWidth = Math.max(layout.getWidth(), container.getMinWidth());
                int maxHeight = Math.max(layout.getHeight(), container.getMinHeight());

                boolean needSolverPass = false;

                // Only virtual layouts are measured here, with TRY_GIVEN_DIMENSIONS. A needsRedo,
                // a size change or the layout's own needSolverPass flag asks for another solve,
                // and that request carries into the first pass of the loop below.
                for (int i = 0; i < matchConstrainedCount; i++) {
                    ConstraintWidget widget = (ConstraintWidget) matchConstrained.get(i);
                    if (widget instanceof VirtualLayout) {
                        int startWidth = widget.getWidth();
                        int startHeight = widget.getHeight();
                        boolean wrap_override =
                                measureWidget(measurer, widget, BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS);
                        needSolverPass |= wrap_override;

                        int finalWidth = widget.getWidth();
                        int finalHeight = widget.getHeight();
                        if (finalWidth != startWidth) {
                            widget.setWidth(finalWidth);
                            if (containerWrapWidth && widget.getRight() > maxWidth) {
                                maxWidth = Math.max(maxWidth, widget.getRight()
                                        + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                            }
                            needSolverPass = true;
                        }
                        if (finalHeight != startHeight) {
                            widget.setHeight(finalHeight);
                            if (containerWrapHeight && widget.getBottom() > maxHeight) {
                                maxHeight = Math.max(maxHeight, widget.getBottom()
                                        + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                            }
                            needSolverPass = true;
                        }
                        needSolverPass |= ((VirtualLayout) widget).needSolverPass();
                    }
                }
                // Iterate over the expanded layout up to twice
                // to allow wrapping dimension to be increased
                int passes = 2;
                // Pass 0 lets the measurer try the solved size and pass 1 makes it use that size.
                // The loop stops early as soon as a pass changes nothing.
                for (int j = 0; j < passes; j++) {
                    for (int i = 0; i < matchConstrainedCount; i++) {
                        ConstraintWidget widget = (ConstraintWidget) matchConstrained.get(i);
                        // Helpers other than virtual layouts, guidelines and gone widgets are
                        // ignored. Virtual layouts are then skipped because the loop above already
                        // measured them.
                        if ((!(widget instanceof Helper) || (widget instanceof VirtualLayout))
                                && !(widget instanceof Guideline)
                                && widget.getVisibility() != ConstraintWidget.GONE) {
                            // When direct optimizing stayed on for one axis, widgets already
                            // resolved on both axes are left alone.
                            if (optimize
                                    && widget.horizontalRun.isDimensionResolved()
                                    && widget.verticalRun.isDimensionResolved()) {
                                continue;
                            }
                            if (widget instanceof VirtualLayout) {
                                continue;
                            }
                            // Size and baseline before measuring are kept so a change can be
                            // detected afterwards.
                            int startW = widget.getWidth();
                            int startH = widget.getHeight();
                            int startB = widget.getBaselineDistance();
                            int measurePass = (j == 1)
                                    ? BasicMeasure.Measure.USE_GIVEN_DIMENSIONS
                                    : BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS;
                            boolean wrap_override =
                                    measureWidget(measurer, widget, measurePass);
                            needSolverPass |= wrap_override;
                            int finalW = widget.getWidth();
                            int finalH = widget.getHeight();
                            if (finalW != startW) {
                                widget.setWidth(finalW);
                                if (containerWrapWidth && widget.getRight() > maxWidth) {
                                    maxWidth = Math.max(maxWidth, widget.getRight()
                                            + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                                }
                                needSolverPass = true;
                            }
                            if (finalH != startH) {
                                widget.setHeight(finalH);
                                if (containerWrapHeight && widget.getBottom() > maxHeight) {
                                    maxHeight = Math.max(maxHeight, widget.getBottom()
                                            + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                                }
                                needSolverPass = true;
                            }
                            // A baseline shift counts only for widgets that report a baseline.
                            boolean hasBaseline = widget.hasBaseline();
                            if (hasBaseline) {
                                int finalB = widget.getBaselineDistance();
                                if (finalB != startB) {
                                    needSolverPass = true;
                                }
                            }
                        }
                    }
                    // Example: pass 0 grows a text widget from 100 to 140 wide, so the layout is
                    // solved with pass id 1. If pass 1 then measures 140 again, nothing changes
                    // and the loop ends without a third solve.
                    if (needSolverPass) {
                        needSolverPass = false;
                        runPass(layout, "intermediate pass", j + 1, startingLayoutWidth, startingLayoutHeight);
                    } else {
                        break;
                    }
                }
            }
            layout.setOptimizationLevel(smartSolve);
        }

        return 0;
    }

    /**
     * Rebuilds the shared list from scratch. A widget enters when either axis is MATCH_CONSTRAINT,
     * including gone widgets and helpers, which measure filters out later. The graph is
     * invalidated afterwards, so the next direct measure or solve rebuilds its dependencies.
     */
    public void collectMatchConstrained(ConstraintWidgetContainer layout) {
        matchConstrained.clear();
        for (int i = 0, len = layout.mChildren.size(); i < len; i++) {
            ConstraintWidget widget = (ConstraintWidget) layout.mChildren.get(i);
            if (widget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                || widget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                matchConstrained.add(widget);
            }
        }
        layout.invalidateGraph();
    }

    public interface Measurer {
        void measure(ConstraintWidget widget, MeasureState measure);
        void finish();
    }
    public static class MeasureState {
        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;
        public int pass;
        public static int PASS_NONE = 0;
        public static int PASS_FIRST = 1;
        public static int PASS_SECOND = 2;
        public int measuredWidth;
        public int measuredHeight;
        public boolean needsRedo;
        public int width;
        public int height;
        public boolean x;
        public int y;
    }
}
