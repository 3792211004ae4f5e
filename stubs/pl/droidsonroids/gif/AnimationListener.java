// Stand-in for android-gif-drawable (pl.droidsonroids.gif; its native decoder .so cannot load on the JVM): only the members this app calls.
package pl.droidsonroids.gif;

public interface AnimationListener {
    /** Called when a loop of the animation ends; loopNumber counts from 0. */
    void onAnimationCompleted(int loopNumber);
}
