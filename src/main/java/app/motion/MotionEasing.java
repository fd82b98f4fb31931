/*
 * Motion interpolator that hands interpolation, velocity and stop checks to whichever stop engine
 * was set up most recently. The linear stop-logic engine exists from the start. The spring engine
 * is created on the first setSpline call and reused after that. Each set method configures its
 * engine and makes it the active one, so later calls read from that engine until the other set
 * method is called.
 */
package app.motion;

import androidx.constraintlayout.motion.widget.MotionInterpolator;

import androidx.constraintlayout.core.motion.utils.SpringStopEngine;
import androidx.constraintlayout.core.motion.utils.StopEngine;
import androidx.constraintlayout.core.motion.utils.StopLogicEngine;

public class MotionEasing extends MotionInterpolator {

    private StopLogicEngine linearEasing = new StopLogicEngine();
    private SpringStopEngine splineEasing;

    /**
     * Starts as the linear engine; each set method reassigns it.
     */
    private StopEngine activeEasing = linearEasing;

    public void setLinear(float progressStart, float progressEnd, float valueStart, float valueEnd, float min, float max) {
        activeEasing = linearEasing;
        linearEasing.config(progressStart, progressEnd, valueStart, valueEnd, min, max);
    }

    public void setSpline(float progressStart, float progressEnd, float valueStart, float valueEnd, float factor1, float factor2, float factor3, int nb) {
        // Lazy creation means a spring engine costs nothing unless setSpline is called, and
        // repeated calls reconfigure the same instance.
        if (splineEasing == null) {
            splineEasing = new SpringStopEngine();
        }
        activeEasing = splineEasing;
        splineEasing.springConfig(progressStart, progressEnd, valueStart, valueEnd, factor1, factor2, factor3, nb);
    }

    @Override
    public float getVelocity() {
        return activeEasing.getVelocity();
    }

    /**
     * Reports whether the active engine says it has stopped.
     */
    public boolean isCustom() {
        return activeEasing.isStopped();
    }

    @Override
    public float getInterpolation(float v) {
        return activeEasing.getInterpolation(v);
    }
}
